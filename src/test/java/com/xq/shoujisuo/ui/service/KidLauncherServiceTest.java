/*
 * Tests the kid launcher end to end. The app picker writes the allowed list to the cache, the
 * launcher service reads it and shows its page overlay, its timer locks on used time or low
 * battery, and password-guarded buttons open screens or exit. device() installs two apps, a
 * password, overlay permission and 80% battery, so the battery lock fires only when a test lowers
 * the level. launcher() keeps the controller so that stop() can destroy it and reset the
 * launcher's static pending-launch flag.
 */
package com.xq.shoujisuo.ui.service;

import static com.xq.shoujisuo.InstalledApps.await;
import static com.xq.shoujisuo.InstalledApps.install;
import static com.xq.shoujisuo.InstalledApps.overlayWith;
import static com.xq.shoujisuo.InstalledApps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.KidLauncherSettingActivity;
import com.xq.shoujisuo.ui.activity.KidUseAppActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.widget.KeyPresses;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

/** The kid launcher: its apps, picked in the app picker, its time and battery locks, its password. */
@RunWith(RobolectricTestRunner.class)
public class KidLauncherServiceTest {

    private static final CacheToolsUtil CACHE = CacheToolsUtil.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        install("com.tencent.mm", "微信", false);
        install("org.zoo", "Zoo", false);
        ShadowSettings.setCanDrawOverlays(true);
        CACHE.putString("myPassword", "1234");
        // At 80% the battery is above any level these tests set, except where a test lowers it
        // itself.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
    }

    private ServiceController<KidLauncherService> launcher;

    /** Starts the launcher as the home tab does; the test's end stops it, and its timer thread. */
    private KidLauncherService launcher() {
        // The controller is kept in a field so @After can destroy the service, which also ends its
        // timer thread.
        launcher = Robolectric.buildService(KidLauncherService.class).create().startCommand(0, 1);
        return launcher.get();
    }

    @After
    public void stop() {
        if (launcher != null) {
            launcher.destroy();
        }
        // The flag is static and outlives the service instance, so it is reset here for the next
        // test.
        KidLauncherService.appLaunchPending = false;
    }

    private static String lockTitle() {
        // This casts without a null check, so callers first await the lock's unlock button.
        return ((TextView) Overlays.find(R.id.tv_floating_title)).getText().toString();
    }

    @Test
    public void showsThePickedAppsLaunchesOneAndLocksWhenTheTimeIsUsed() {
        KidUseAppActivity picker = Robolectric.buildActivity(KidUseAppActivity.class).setup().get();
        tap(picker.findViewById(R.id.rv_app_can_use_prohibited_list), "微信");
        picker.findViewById(R.id.tv_app_can_use_finish).performClick();
        // The picker saves only the tapped app, as a JSON array of name and package; the other
        // installed app is left out.
        assertEquals("[{\"appName\":\"微信\",\"packageName\":\"com.tencent.mm\"}]", CACHE.getString("kidLauncherUseList"));
        CACHE.putInt("kidLauncherUtilityTime", 1);
        // The used duration is set just under the allowance, so the time lock comes within the
        // await below instead of after a long wait.
        CACHE.putLong("kidLauncherUsedDuration", 58);

        launcher();
        tap(overlayWith(R.id.vp_kid_application_page), "微信");
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getPackage());
        // Launching an app swaps the page overlay for the remaining-time badge.
        assertNull(overlayWith(R.id.vp_kid_application_page));
        assertNotNull(overlayWith(R.id.tv_time_remaining));

        await(() -> overlayWith(R.id.btn_floating_unlock) != null);
        assertEquals(app.getString(R.string.it_s_time), lockTitle());
        assertTrue(CACHE.getBoolean("kidLauncherLockState", false));
        // The password unlock opens no screen, brings the app page back and resets the used
        // duration to 0.
        assertNull(behindPassword(R.id.btn_floating_unlock));
        assertNotNull(overlayWith(R.id.vp_kid_application_page));
        assertEquals(0, CACHE.getLong("kidLauncherUsedDuration", -1));
    }

    @Test
    public void locksWhenTheBatteryIsUnderTheSetLevel() {
        CACHE.putInt("kidLauncherLowBattery", 30);
        // A capacity of 25 is below the set level of 30, so the low-battery title is shown instead
        // of the time one.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 25);

        launcher();

        await(() -> overlayWith(R.id.btn_floating_unlock) != null);
        assertEquals(app.getString(R.string.low_battery_windows_title), lockTitle());
    }

    /** Taps a launcher button and answers the password window; the screen that opens, if any. */
    private Intent behindPassword(int button) {
        await(() -> overlayWith(button) != null);
        // Started activities are cleared so that the null check below sees only what the click
        // started: the button must ask for the password before opening anything.
        shadowOf(app).clearNextStartedActivities();
        Overlays.click(button);
        assertNull(shadowOf(app).getNextStartedActivity());
        KeyPresses.type(Overlays.find(R.id.nk_enter_password_keyboard), "1234");
        return shadowOf(app).getNextStartedActivity();
    }

    /** The screen opened from the launcher is closed: the launcher comes back once the app in front is checked. */
    private static void closeAndReturn(Class<? extends android.app.Activity> screen, Intent intent) {
        // The intent must name the expected screen; the resumed launcher3 event, 500 ms in the
        // past, is what the launcher reads as the app in front.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(screen, intent).setup().destroy();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.usage.UsageStatsManager.class))
                .addEvent("com.android.launcher3", System.currentTimeMillis() - 500, android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED);
    }

    @Test
    public void addingAppsSettingsAndExitAskForThePassword() {
        // The flag starts as true so that the exit's clearing of it can be seen.
        CACHE.putBoolean("openTheKidLauncher", true);
        KidLauncherService launcher = launcher();

        closeAndReturn(KidUseAppActivity.class, behindPassword(R.id.tv_add_application_button));
        closeAndReturn(KidLauncherSettingActivity.class, behindPassword(R.id.iv_kid_launcher_setting));
        assertNull(behindPassword(R.id.iv_kid_launcher_exit));

        // The default passed here is true, so false proves that the exit wrote the flag.
        assertFalse(CACHE.getBoolean("openTheKidLauncher", true));
        assertTrue(shadowOf(launcher).isStoppedBySelf());
    }

    /** Started on a locked screen, the launcher shows nothing and counts no time until the user unlocks. */
    @Test
    public void startedOnALockedScreenShowsOnceTheUserUnlocks() throws InterruptedException {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsDeviceLocked(true);
        launcher();
        // A real sleep lets the launcher's own timer thread run; idling the main looper then runs
        // whatever that thread posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlayWith(R.id.vp_kid_application_page));

        shadowOf(keyguard).setIsDeviceLocked(false);
        // Unlocking the keyguard alone is not enough: the user-present broadcast is what makes the
        // launcher show its page.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(overlayWith(R.id.vp_kid_application_page));
        assertEquals(0, CACHE.getLong("kidLauncherUsedDuration", 0));
    }
}
