/*
 * Opens the quiz settings screen, changes settings with its wheel pickers and switches, saves
 * them, and reopens the screen to see them read back. Each picker is moved by a simulated finger
 * drag and left to settle before it is confirmed. The local clock is pinned by choosing a time
 * zone, and the default zone is restored after every test. A second test checks that a
 * required-right count above the asked count is refused and nothing is stored.
 */
package com.xq.shoujisuo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;


import com.xq.shoujisuo.R;
import com.xq.shoujisuo.manager.Wheels;
import com.xq.shoujisuo.ui.fragment.HomeFragment;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import java.util.Calendar;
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

/** The quiz settings screen: grade, counts, show answers, what follows the quiz, and saving. */
@RunWith(RobolectricTestRunner.class)
public class ProblemSettingActivityTest {

    private ProblemSettingActivity open() {
        // Sets the shared grade offset from the stored value before each open, so a reopened
        // screen sees what was saved.
        HomeFragment.timeDifference = CacheToolsUtil.getInstance().getInt("difInt", 0);
        return Robolectric.buildActivity(ProblemSettingActivity.class).setup().get();
    }

    /** Opens the picker behind {@code row}, drags its wheel by {@code rows} as a finger does, waits and confirms. */
    private static void pick(ProblemSettingActivity screen, int row, int rows) {
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Wheels.drag(dialog.findViewById(R.id.rv_grade_level), rows);
        // Two seconds let the dragged wheel settle on a row before confirming.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog.findViewById(R.id.tv_ui_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ProblemSettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Puts the local clock at one in the morning by the choice of time zone. */
    private static void earlyMorning() {
        // The offset makes the local hour 1. With a UTC hour of 14 it gives (1 - 14 + 24) % 24 =
        // 11, so GMT+11 reads 25, which is 1 a.m. With a UTC hour of 1 it gives GMT+0.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (1 - utcHour + 24) % 24));
    }

    @After
    public void localTimeZone() {
        // Null restores the JVM's own default zone, so the pinned clock does not leak into other
        // tests.
        TimeZone.setDefault(null);
    }

    @Test
    public void pickedSettingsAreSavedAndShownAgain() {
        // Pins the local clock at 1 a.m. before the screen is created and reads it.
        earlyMorning();
        ProblemSettingActivity screen = open();
        assertEquals("一年级", text(screen, R.id.tv_select_grade_topic));
        // The first grade is the default, and its problem list starts with a sample problem and
        // its answer.
        assertTrue(text(screen, R.id.tv_setting_problem_list).startsWith("1.3+5=？ 答案：8"));

        // Dragging two rows from the first grade lands on the third grade.
        pick(screen, R.id.ll_select_grade_topic, 2);
        pick(screen, R.id.ll_pro_setting_answer_num, 3);
        pick(screen, R.id.ll_pro_setting_correct_num, 1);
        screen.findViewById(R.id.sb_pro_setting_switch).performClick();
        screen.findViewById(R.id.sb_unlock_phone).performClick();
        assertEquals("三年级", text(screen, R.id.tv_select_grade_topic));
        // Changing the grade replaces the sample list, so the first grade's problem is gone.
        assertFalse(text(screen, R.id.tv_setting_problem_list).contains("3+5=？"));

        screen.findViewById(R.id.tv_setting).performClick();

        CacheToolsUtil cache = CacheToolsUtil.getInstance();
        // The drags of 3 and 1 rows ended on 8 asked and 6 required. Show answers was switched
        // off, and the grade index 2 and action 1 are stored beside them.
        assertEquals("[{\"answerNum\":8,\"correctNum\":6,\"showAnswer\":false}]", cache.getString("themeSetting"));
        assertEquals(2, cache.getInt("difInt", 0));
        assertEquals(1, cache.getInt("actionAfterTheAnswerIsCompleted", 0));
        assertTrue(screen.isFinishing());

        // The reopened screen reads the saved values instead of the defaults.
        ProblemSettingActivity again = open();
        assertEquals("三年级", text(again, R.id.tv_select_grade_topic));
        assertEquals("8", text(again, R.id.tv_pro_setting_answer_num));
        assertTrue(again.findViewById(R.id.sb_unlock_phone).isSelected());
    }

    @Test
    public void moreRequiredRightThanAskedIsRefused() {
        ProblemSettingActivity screen = open();
        // Dragging the asked count two rows down puts it below the required count, which must be
        // refused on save.
        pick(screen, R.id.ll_pro_setting_answer_num, -2);
        screen.findViewById(R.id.tv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.setting_fail), ShadowToast.getTextOfLatestToast());
        // Nothing was stored, so the cache returns an empty string and the screen stays open.
        assertEquals("", CacheToolsUtil.getInstance().getString("themeSetting"));
        assertFalse(screen.isFinishing());
    }
}
