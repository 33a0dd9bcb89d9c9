/*
 * Robolectric tests drive the home tab's temporary lock and all-day lock through the real views,
 * the wheel pickers and the dialogs. grantPermissions makes every permission check pass, and
 * ApplyFragmentTest reuses it. The day ranges live in the process-wide AppTimeRangeManager, which
 * is cleared before and after each test. Lock state is checked through CacheToolsUtil flags, the
 * services started or stopped and the start button's text. Helpers idle the main looper after each
 * tap so that posted dialogs and list updates are in place before they are read.
 */
package com.xq.shoujisuo.ui.fragment;

import static com.xq.shoujisuo.ui.service.Overlays.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.manager.Wheels;
import com.xq.shoujisuo.ui.activity.ChangePasswordActivity;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.service.AllDayLockingService;
import com.xq.shoujisuo.ui.service.TemporaryRunningService;
import com.xq.shoujisuo.utils.AppTimeRangeManager;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.TimeRange;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

/** The home tab: the temporary lock and the all-day lock, as a user works them. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The application, used for system services and for recorded service starts and stops.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final CacheToolsUtil cache = CacheToolsUtil.getInstance();
    private HomeActivity home;

    /** Every permission that checkAllPermissions reads, granted as the system would hold it. */
    static void grantPermissions(Application app) {
        // First-install is turned off and self-start is marked granted. These are the two
        // permissions kept in the app's own store.
        CacheToolsUtil.getInstance().putBoolean("firstInstall", false);
        CacheToolsUtil.getInstance().putBoolean("selfStartsPermission", true);
        // A usage record for the game is added, so usage-stats queries return data.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.game")
                        .setFirstTimeStamp(1).setLastTimeStamp(System.currentTimeMillis()).build());
        ShadowSettings.setCanDrawOverlays(true);
        AccessibilityServiceInfo service = new AccessibilityServiceInfo();
        // AccessibilityServiceInfo offers no public setter for its component, so reflection sets
        // it to the app's accessibility service.
        ReflectionHelpers.callInstanceMethod(service, "setComponentName", ReflectionHelpers.ClassParameter.from(ComponentName.class,
                new ComponentName(app, "com.xq.shoujisuo.ui.service.KidAccessibilityService")));
        shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabled(true);
        // Accessibility is switched on, with that service as the only enabled one.
        shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(Collections.singletonList(service));
        // Battery optimisations are ignored for this app's package.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @Before
    public void setUp() {
        grantPermissions(app);
        // Any ranges left in the shared manager by another test class are removed.
        AppTimeRangeManager.getInstance(app).clearAll();
    }

    /** The ranges live in a process-wide manager: leave none behind. */
    @After
    public void clearRanges() {
        AppTimeRangeManager.getInstance(app).clearAll();
    }

    private HomeActivity openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 200 ms of main-looper time lets the tab finish its start-up work.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return home;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private String countdown() {
        // Builds the countdown as hours, minutes and seconds, separated by spaces, for example "01
        // 28 03".
        return text(R.id.tv_temporary_time_hour) + " " + text(R.id.tv_temporary_time_minute) + " " + text(R.id.tv_temporary_time_second);
    }

    /** Drags a wheel by a number of rows, as a finger does: down, move past the slop, move, up. */
    private void drag(int wheelId, int rows) {
        Wheels.drag((RecyclerView) home.findViewById(wheelId), rows);
    }

    private static BaseDialog dialog() {
        // Idles first, so a dialog whose show was posted is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the time-range list of the day on show. */
    private String ranges() {
        // Each visible row's text is followed by ';', so two ranges read "08:00 ~ 17:30;19:00 ~
        // 20:00;" and an empty day reads "".
        RecyclerView list = home.findViewById(R.id.rv_time_periods_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_time_period_text)).getText()).append(';');
        }
        return rows.toString();
    }

    /**
     * day is the child index in the day list. The tests use indexes 0 to 6.
     */
    private void pickDay(int day) {
        ((RecyclerView) home.findViewById(R.id.rv_all_day_list)).getChildAt(day).performClick();
    }

    /** Picks a range with the time picker: the hour rows to move start and end by, and the end's 10-minute rows. */
    private static void pickRange(BaseDialog picker, int startHours, int endHours, int endTens) {
        // The asserts below imply that a new picker opens at 00:00 and ends at 23:00. So (8, -6,
        // 3) gives 08:00 for the start, 23 − 6 = 17 hours and 3 ten-minute rows for the end,
        // 17:30.
        Wheels.drag((RecyclerView) picker.findViewById(R.id.rv_start_time_hour), startHours);
        Wheels.drag((RecyclerView) picker.findViewById(R.id.rv_end_time_hour), endHours);
        Wheels.drag((RecyclerView) picker.findViewById(R.id.rv_end_time_minute), endTens);
        picker.findViewById(R.id.tv_ui_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the start button and answers "not now" to the advanced-mode prompt that comes first. */
    private void tapStart() {
        home.findViewById(R.id.btn_temporary_lock_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The advanced-mode prompt appears before any lock starts, and cancel answers it with "not
        // now".
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void temporaryLockCountsDownOnTheTabUntilStopped() throws InterruptedException {
        // A password is required before a lock can start.
        cache.putString("myPassword", "1234");
        openHome();

        // Going by the stored "1/28/5", the wheels start at 0, 30 and 0. Dragging them by +1, −2
        // and +5 gives 1 hour, 28 minutes and 5 seconds.
        drag(R.id.rv_temporary_time_hour, 1);
        drag(R.id.rv_temporary_time_minute, -2);
        drag(R.id.rv_temporary_time_second, 5);
        tapStart();

        assertTrue(cache.getBoolean("openTheTemporarilyUnlock"));
        assertEquals("1/28/5", cache.getString("recordCountdown"));
        // The service is not run by the tap. It is built from the intent the tab sent and then
        // created and started, so the countdown starts ticking.
        ServiceController<TemporaryRunningService> badge = Robolectric.buildService(TemporaryRunningService.class,
                nextStarted(TemporaryRunningService.class)).create().startCommand(0, 1);
        // Real time passes between idles, up to 300 × 10 ms, until two ticks take the seconds from
        // 05 to 03.
        for (int i = 0; i < 300 && !countdown().equals("01 28 03"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("01 28 03", countdown());
        assertEquals(home.getString(R.string.home_all_day_lock_stop), text(R.id.btn_temporary_lock_start));

        // Pressing the button while the lock is running stops the service and resets the tab.
        home.findViewById(R.id.btn_temporary_lock_start).performClick();
        assertEquals(TemporaryRunningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The controller is destroyed once the stop has been checked.
        badge.destroy();
        assertFalse(cache.getBoolean("openTheTemporarilyUnlock"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rv_temporary_time_second).getVisibility());
        assertEquals(home.getString(R.string.home_timer_start), text(R.id.btn_temporary_lock_start));
    }

    @Test
    public void withoutPasswordOrPastTheTrialNoLockStarts() {
        openHome();
        tapStart();
        // Other activities may start before the password screen, so the loop skips them until it
        // finds ChangePasswordActivity.
        assertEquals("请先设置密码", ShadowToast.getTextOfLatestToast());
        Intent next;
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(ChangePasswordActivity.class.getName()));

        cache.putString("myPassword", "1234");
        // A count of temporary locks one above GDTUtils.ksgap leads to the trial-ended dialog
        // below instead of a lock.
        cache.putInt("TempLockTimes", com.qq.e.adsa.GDTUtils.ksgap + 1);
        tapStart();
        BaseDialog vip = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(vip.findViewById(R.id.ll_not_vip_trial_end_dialog).isShown());
        assertNull(nextStarted(TemporaryRunningService.class));
        assertFalse(cache.getBoolean("openTheTemporarilyUnlock"));
    }

    @Test
    public void allDayRangesAreEditedPerDayAndTheLockSwitchesOnAndOff() {
        cache.putString("myPassword", "1234");
        openHome();
        // Switches the tab to the all-day panel.
        tap(R.id.tv_all_day_lock);
        assertTrue(home.findViewById(R.id.ll_all_day_lock_layout).isShown());

        pickDay(2);
        tap(R.id.tv_add_timestamp);
        // The first range is 08:00 ~ 17:30. The next line dismisses the dialog that appears after
        // confirming it.
        pickRange(dialog(), 8, -6, 3);
        dialog().findViewById(R.id.tv_ui_cancel).performClick();
        tap(R.id.tv_add_timestamp);
        pickRange(dialog(), 19, -3, 0);
        assertEquals("08:00 ~ 17:30;19:00 ~ 20:00;", ranges());
        // The day's total time is 9 h 30 min plus 1 h, which gives 10 hours 30 minutes.
        assertEquals("10小时30分钟", text(R.id.tv_today_playtime));

        RecyclerView rows = home.findViewById(R.id.rv_time_periods_list);
        rows.getChildAt(0).findViewById(R.id.iv_time_period_edit).performClick();
        BaseDialog edit = dialog();
        // The edit picker opens at the row's range, so one hour row moves the start from 08:00 to
        // 09:00.
        Wheels.drag((RecyclerView) edit.findViewById(R.id.rv_start_time_hour), 1);
        edit.findViewById(R.id.tv_ui_confirm).performClick();
        assertEquals("09:00 ~ 17:30;19:00 ~ 20:00;", ranges());
        // Deleting asks for confirmation, and the row is removed only after it.
        rows.getChildAt(1).findViewById(R.id.iv_time_period_delete).performClick();
        dialog().findViewById(R.id.tv_ui_confirm).performClick();
        assertEquals("09:00 ~ 17:30;", ranges());

        // Day 3 has no ranges yet. Importing yesterday copies day 2's range.
        pickDay(3);
        assertEquals("", ranges());
        tap(R.id.tv_import_yesterday);
        assertEquals("09:00 ~ 17:30;", ranges());
        // Day 3's copy is deleted first, and then day 2 is synced to every day, so all seven days
        // show its single range.
        rows.getChildAt(0).findViewById(R.id.iv_time_period_delete).performClick();
        dialog().findViewById(R.id.tv_ui_confirm).performClick();
        pickDay(2);
        tap(R.id.tv_sync_everyday);
        dialog().findViewById(R.id.tv_ui_confirm).performClick();
        for (int day = 0; day < 7; day++) {
            pickDay(day);
            assertEquals("09:00 ~ 17:30;", ranges());
        }

        // With the all-day panel on show, the same start button starts the all-day lock service.
        tap(R.id.btn_temporary_lock_start);
        assertTrue(cache.getBoolean("openTheAllDayUnlock"));
        assertEquals(AllDayLockingService.class.getName(), nextStarted(AllDayLockingService.class).getComponent().getClassName());
        assertEquals(home.getString(R.string.home_all_day_lock_stop), text(R.id.btn_temporary_lock_start));

        // The all-day service is listed as running, which makes the next tap stop it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AllDayLockingService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        tap(R.id.btn_temporary_lock_start);
        assertFalse(cache.getBoolean("openTheAllDayUnlock"));
        assertEquals(AllDayLockingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(home.getString(R.string.home_timer_start), text(R.id.btn_temporary_lock_start));
    }

    @Test
    public void allDayLockStartsOnlyWithAPasswordARangeAndNoTemporaryLock() {
        openHome();
        tap(R.id.tv_all_day_lock);
        // A range exists on day 0 but there is no password, so the start is refused and the
        // password screen opens.
        AppTimeRangeManager.getInstance(app).addTimeRange(0, new TimeRange("08:00-09:00"));
        tap(R.id.btn_temporary_lock_start);
        assertEquals("请先设置密码", ShadowToast.getTextOfLatestToast());
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(nextStarted(AllDayLockingService.class));

        cache.putString("myPassword", "1234");
        // With a password set but no ranges, the start is refused again.
        AppTimeRangeManager.getInstance(app).clearAll();
        tap(R.id.btn_temporary_lock_start);
        assertEquals("启动全天锁需添加可用时间段", ShadowToast.getTextOfLatestToast());
        AppTimeRangeManager.getInstance(app).addTimeRange(0, new TimeRange("08:00-09:00"));
        // A running temporary lock blocks the all-day lock even when a password and a range are
        // set.
        cache.putBoolean("openTheTemporarilyUnlock", true);
        tap(R.id.btn_temporary_lock_start);
        assertEquals("请先关闭临时锁", ShadowToast.getTextOfLatestToast());

        // None of the three refused attempts started the all-day service or stored its flag.
        assertNull(nextStarted(AllDayLockingService.class));
        assertFalse(cache.getBoolean("openTheAllDayUnlock"));
    }
}
