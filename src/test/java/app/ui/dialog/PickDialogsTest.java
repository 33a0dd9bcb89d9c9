/*
 * Robolectric tests of two pickers. The time-range tests open the editor through
 * TimePeriodAdapter's edit button, turn its wheels with Wheels.drag and record what the adapter's
 * listener receives. The week-day tests build SetTimePeriodDialog.PeriodDialog directly, tap rows
 * in its day list and collect the days given to its listener. One test shifts the default time
 * zone, and it is reset after each test.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.manager.Wheels;
import com.xq.shoujisuo.ui.adapter.TimePeriodAdapter;
import com.xq.shoujisuo.utils.TimeRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The time-range picker (as the home tab's range list opens it) and the week-day picker. */
@RunWith(RobolectricTestRunner.class)
public class PickDialogsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Opens the picker from the edit button of the range row "08:30 ~ 12:00"; changes land in {@code changed}. */
    private BaseDialog editRange(List<String> changed) {
        TimePeriodAdapter adapter = new TimePeriodAdapter(activity, new ArrayList<>(Arrays.asList(new TimeRange("08:30-12:00"))));
        adapter.setListener(new TimePeriodAdapter.OnTimeRangeListener() {
            @Override
            public void onTimeRangeChanged(int position, String newTimeRange) {
                changed.add(position + " " + newTimeRange);
            }

            @Override
            public void onTimeRangeDeleted(int position) {}
        });
        RecyclerView list = new RecyclerView(activity);
        // Attaching the list to the activity lets it lay out its row, so child 0 exists when the
        // edit button is clicked.
        activity.setContentView(list);
        list.setAdapter(adapter);
        list.getChildAt(0).findViewById(R.id.iv_time_period_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter opens the dialog itself, so the test picks it up as the latest dialog shown.
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    /** Puts the local clock at six in the morning by the choice of time zone. */
    private static void morning() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset moves the UTC hour to 6. UTC hour 2 gives (6 - 2 + 24) % 24 = 4, so GMT+4;
        // UTC hour 14 gives 16, so GMT+16. Minutes are not adjusted, so the local time is some
        // minute past six.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (6 - utcHour + 24) % 24));
    }

    @After
    public void localTimeZone() {
        // Passing null makes TimeZone fall back to the system zone, so the shifted zone does not
        // carry over into other tests.
        TimeZone.setDefault(null);
    }

    @Test
    public void editedRangeComesBackInTenMinuteSteps() {
        morning();
        List<String> changed = new ArrayList<>();
        BaseDialog dialog = editRange(changed);

        Wheels.drag(dialog.findViewById(R.id.rv_start_time_hour), 2);
        // Two hour steps take the start from 08 to 10. Three ten-minute steps take the end minute
        // from 00 to 30.
        Wheels.drag(dialog.findViewById(R.id.rv_end_time_minute), 3);
        // Lets main-thread work from the drags, delayed by up to two seconds, run before
        // confirming.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog.findViewById(R.id.tv_ui_confirm).performClick();

        // Position 0 is the only row. The range went from 08:30-12:00 to 10:30-12:30.
        assertEquals(Arrays.asList("0 10:30-12:30"), changed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startNotBeforeEndIsRefused() {
        List<String> changed = new ArrayList<>();
        BaseDialog dialog = editRange(changed);

        // Four hour steps take the start from 08:30 to 12:30, after the 12:00 end. Confirm is
        // refused: the listener gets nothing, the dialog stays open and the "unreasonable" toast
        // shows.
        Wheels.drag(dialog.findViewById(R.id.rv_start_time_hour), 4);
        dialog.findViewById(R.id.tv_ui_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(changed.isEmpty());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.unreasonable), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the week-day picker as the app-limit editor does, taps the given rows and confirms. */
    private List<Integer> pickDays(String selected, int... taps) {
        List<Integer> picked = new ArrayList<>();
        BaseDialog dialog = new SetTimePeriodDialog.PeriodDialog(activity)
                .setConfirm(activity.getString(R.string.common_confirm))
                .setCancel(null)
                .setSelectedPeriod(selected)
                .setPeriodListener((d, days) -> picked.addAll(days))
                .show();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView days = dialog.findViewById(R.id.rv_date_list);
        for (int tap : taps) {
            // Taps are by child index in the laid-out day list.
            days.getChildAt(tap).performClick();
        }
        dialog.findViewById(R.id.tv_ui_confirm).performClick();
        return picked;
    }

    @Test
    public void pickedDaysComeBackSortedInsteadOfEveryDay() {
        // Starting from "每天" (every day), tapping rows 3 and 1 gives [1, 3]: sorted, with no
        // every-day entry 0.
        assertEquals(Arrays.asList(1, 3), pickDays("每天", 3, 1));
    }

    @Test
    public void everyDayReplacesSingleDays() {
        // Starting from Monday and Wednesday, tapping row 5 and then row 0 leaves only [0], the
        // every-day row taking the place of single days.
        assertEquals(Arrays.asList(0), pickDays("周一、周三", 5, 0));
    }
}
