/*
 * Checks the home shell's tabs, which are switched by the bottom bar or by intent extras, and its
 * delayed start of the monitor service. The helper finds which tab is shown by looking for one
 * view that only that tab's page holds, and asserts that no two are visible at once. The intent
 * tests use newIntent with pause and resume to reach the screen's handling of a second intent and
 * of resuming.
 */
package com.xq.shoujisuo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.fragment.SettingFragment;
import com.xq.shoujisuo.ui.fragment.StatisticsFragment;
import com.xq.shoujisuo.ui.service.MonitorPhoneService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The home shell: its four tabs, the extras that pick one, and the monitor service. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The tab whose page is on screen: each tab's page holds one of these views. */
    private static int shownTab(HomeActivity home) {
        // Indexed by tab number: 0 home, 1 apply, 2 statistics, 3 settings. A view missing from
        // the hierarchy counts as not shown.
        int[] pages = {R.id.btn_temporary_lock_start, R.id.sb_app_time_limit_switch, R.id.btn_statistics_today, R.id.ll_login};
        int shown = -1;
        for (int tab = 0; tab < pages.length; tab++) {
            if (home.findViewById(pages[tab]) != null && home.findViewById(pages[tab]).isShown()) {
                // A second visible page fails here, so the helper also proves that only one tab is
                // visible at a time.
                assertEquals("one tab at a time", -1, shown);
                shown = tab;
            }
        }
        return shown;
    }

    @Test
    public void bottomBarSwitchesTheFourTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(0, shownTab(home));

        int[] items = {R.id.home_apply, R.id.home_statistics, R.id.home_setting, R.id.menu_home};
        // Home is tapped last, so the loop ends back on tab 0 after visiting each other tab once.
        int[] tabs = {1, 2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            assertEquals(tabs[i], shownTab(home));
            assertTrue(home.findViewById(items[i]).isSelected());
        }
    }

    @Test
    public void extrasSelectTheirTab() {
        // The "index" extra carries a fragment class, not a number. StatisticsFragment selects tab
        // 2.
        Intent statistics = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", StatisticsFragment.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, statistics).setup();
        HomeActivity home = controller.get();
        assertEquals(2, shownTab(home));

        // A new intent while the screen is resumed switches the tab without a pause.
        controller.newIntent(new Intent().putExtra("index", SettingFragment.class));
        assertEquals(3, shownTab(home));

        // The restart-countdown extra is handled around a pause and resume and brings back the
        // home tab.
        controller.pause().newIntent(new Intent().putExtra("restartCountdown", true)).resume();
        assertEquals(0, shownTab(home));

        controller.pause().newIntent(new Intent().putExtra("goSettingPageFlag", true)).resume();
        assertEquals(3, shownTab(home));
        // The user moves to tab 1 after the settings flag took effect. The next resume must not
        // send them back to tab 3.
        home.findViewById(R.id.home_apply).performClick();
        controller.pause().resume();
        assertEquals("the settings flag is used once", 1, shownTab(home));
    }

    @Test
    public void monitorServiceIsStartedAfterASecond() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Drains the services started during setup, so the later checks see only what starts
        // afterwards.
        while (shadowOf(app).getNextStartedService() != null) {
            // The home tab's own start, at once.
        }

        // Nothing is started 900 ms after setup, and the monitor service follows once the clock
        // reaches one second.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(app).peekNextStartedService());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MonitorPhoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
