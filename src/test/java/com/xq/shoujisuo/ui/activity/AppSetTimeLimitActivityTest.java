/*
 * Tests the per-app time-limit editor. In the first test, an app is found by its initials, a
 * minute wheel, a day list and a start-hour wheel set its limit, and saving writes four cache
 * keys. In the second test, the editor is opened in edit mode for a saved limit and the limit is
 * deleted, which removes only that app from the shared list and the minutes map. openDialog()
 * clicks a field and returns the picker dialog it opens.
 */
package com.xq.shoujisuo.ui.activity;

import static com.xq.shoujisuo.InstalledApps.await;
import static com.xq.shoujisuo.InstalledApps.findText;
import static com.xq.shoujisuo.InstalledApps.install;
import static com.xq.shoujisuo.InstalledApps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.manager.Wheels;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The per-app time-limit editor, opened as the apply tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppSetTimeLimitActivityTest {

    private static final CacheToolsUtil CACHE = CacheToolsUtil.getInstance();

    /**
     * Idles the main looper after the click so the dialog is shown before getLatestDialog fetches
     * it.
     */
    private static BaseDialog openDialog(AppSetTimeLimitActivity page, int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void limitsAnAppFoundByPinyinInitials() {
        install("com.tencent.mm", "微信", false);
        install("com.android.shell", "com.Android.Shell", true);
        install("org.zoo", "Zoo", false);
        AppSetTimeLimitActivity page = Robolectric.buildActivity(AppSetTimeLimitActivity.class).setup().get();
        RecyclerView grid = page.findViewById(R.id.rv_all_app);
        // Waits for the loaded grid. The two user apps appear there and the system app does not.
        await(() -> grid.getChildCount() > 0);
        assertNotNull(findText(grid, "微信"));
        assertNotNull(findText(grid, "Zoo"));
        assertNull(findText(grid, "com.Android.Shell"));

        ((ViewGroup) page.findViewById(R.id.tb_app_set_time_limit)).getChildAt(2).performClick();
        ((EditText) page.findViewById(R.id.ed_app_limit_time_search_text)).setText("wx");
        // "wx" is typed as the initials of "微信", and tapping the only match selects it for
        // editing.
        tap(page.findViewById(R.id.rv_app_limit_time_search_result), "微信");

        BaseDialog minutes = openDialog(page, R.id.tv_app_limit_duration);
        // Three rows up on the minute wheel give the "45" saved below.
        Wheels.drag(minutes.findViewById(R.id.rv_time_minute), 3);
        minutes.findViewById(R.id.tv_ui_confirm).performClick();
        BaseDialog days = openDialog(page, R.id.tv_app_limit_period);
        RecyclerView dayList = days.findViewById(R.id.rv_date_list);
        // Children 1 and 3 of the day list become "周一、周三" in the saved entry.
        dayList.getChildAt(1).performClick();
        dayList.getChildAt(3).performClick();
        days.findViewById(R.id.tv_ui_confirm).performClick();
        BaseDialog range = openDialog(page, R.id.tv_app_limit_time);
        // Eight rows on the start-hour wheel set "08:00", while the end of the range keeps
        // "23:59".
        Wheels.drag(range.findViewById(R.id.rv_start_time_hour), 8);
        range.findViewById(R.id.tv_ui_confirm).performClick();
        page.findViewById(R.id.tv_app_limit_save).performClick();

        // The per-app entry is saved under the package name as an array of label, minutes, days
        // and time range. The app is also added to the package list and the minutes map, and the
        // master flag is turned on.
        assertEquals("[\"微信\",\"45\",\"周一、周三\",\"08:00-23:59\"]", CACHE.getString("com.tencent.mm"));
        assertEquals("[\"com.tencent.mm\"]", CACHE.getString("appLimitTimeList"));
        assertEquals("{\"com.tencent.mm\":\"45\"}", CACHE.getString("recordTimeMap"));
        assertTrue(CACHE.getBoolean("turnOnTheAppTimeLimitMark", false));
        assertTrue(page.isFinishing());
    }

    @Test
    public void savedLimitOpensForEditingAndDeletes() {
        install("com.tencent.mm", "微信", false);
        // Two apps are saved but only one is opened, with the extras packageName and editMark set,
        // so the screen loads that app's saved "45" as "45分钟".
        CACHE.putString("com.tencent.mm", "[\"微信\",\"45\",\"每天\",\"08:00-21:00\"]");
        CACHE.putString("appLimitTimeList", "[\"com.tencent.mm\",\"org.zoo\"]");
        CACHE.putString("recordTimeMap", "{\"com.tencent.mm\":\"45\",\"org.zoo\":\"10\"}");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AppSetTimeLimitActivity.class)
                .putExtra("packageName", "com.tencent.mm").putExtra("editMark", true);
        AppSetTimeLimitActivity page = Robolectric.buildActivity(AppSetTimeLimitActivity.class, edit).setup().get();
        assertNotNull(findText(page.findViewById(R.id.cv_app_setting_time_limit), "45分钟"));

        // The delete icon opens a confirm dialog. Confirming drops only "com.tencent.mm" from the
        // list and the map, leaves "org.zoo" in place, closes the dialog and finishes the page.
        BaseDialog confirm = openDialog(page, R.id.iv_app_limit_delete);
        confirm.findViewById(R.id.tv_ui_confirm).performClick();

        assertEquals("[\"org.zoo\"]", CACHE.getString("appLimitTimeList"));
        assertEquals("{\"org.zoo\":\"10\"}", CACHE.getString("recordTimeMap"));
        assertTrue(page.isFinishing());
        assertFalse(confirm.isShowing());
    }
}
