/*
 * Tests MonitorPhoneService and the lock services it starts. The monitor reads the foreground app
 * from usage events and, by the lists and switches stored in CacheToolsUtil, starts the matching
 * lock services. Setup grants overlay permission, stores the password 1234 and installs three
 * apps; each test writes its lists as JSON before startMonitor builds the monitor. startsFor feeds
 * one resume event and collects the services started over the next checks, so each assertion sees
 * only what that app caused. The last test drives the countdown and settings lock overlays
 * directly, and stopMonitor destroys any monitor left running.
 */
package com.xq.shoujisuo.ui.service;

import static com.xq.shoujisuo.InstalledApps.install;
import static com.xq.shoujisuo.ui.service.Overlays.click;
import static com.xq.shoujisuo.ui.service.Overlays.find;
import static com.xq.shoujisuo.ui.service.Overlays.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.bean.AppCacheBean;

import com.google.gson.Gson;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.widget.KeyPresses;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

/** The app monitor: the foreground app, by the stored lists and modes, brings up its lock; the locks' buttons. */
@RunWith(RobolectricTestRunner.class)
public class AppMonitorTest {

    /**
     * Its shadow records the started and stopped services and the activity starts the assertions
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final CacheToolsUtil cache = CacheToolsUtil.getInstance();
    /**
     * Null until startMonitor; a test that destroys the monitor itself sets it back to null so
     * stopMonitor skips it.
     */
    private ServiceController<MonitorPhoneService> monitor;

    @Before
    public void passwordSetAndOverlaysAllowed() {
        ShadowSettings.setCanDrawOverlays(true);
        cache.putString("myPassword", "1234");
        install("com.game", "游戏", false);
        install("com.video", "视频", false);
        install("com.reader", "读书", false);
    }

    @After
    public void stopMonitor() {
        // Tests that never start the monitor leave this null.
        if (monitor != null) {
            monitor.destroy();
        }
    }

    /**
     * JSON for a list of AppCacheBean, passing each package name for both constructor arguments.
     */
    private static String list(String... packageNames) {
        List<AppCacheBean> apps = new java.util.ArrayList<>();
        for (String packageName : packageNames) {
            apps.add(new AppCacheBean(packageName, packageName));
        }
        return new Gson().toJson(apps);
    }

    private void startMonitor() {
        monitor = Robolectric.buildService(MonitorPhoneService.class).create().startCommand(0, 1);
    }

    /**
     * Brings the app to the foreground and lets the monitor look twice (it looks every 500 ms):
     * the services it starts then. Starts asked for earlier are dropped first.
     */
    private Set<String> startsFor(String packageName) throws InterruptedException {
        // Drains the services started before this call so they are not counted.
        while (shadowOf(app).getNextStartedService() != null) {
            // dropped
        }
        // Resuming at the current time makes this package the newest foreground app.
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        // 1.1 seconds covers two of the monitor's 500 ms checks.
        Thread.sleep(1100);
        // Runs whatever the checks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> started = new HashSet<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Cuts the app's package and ".ui.service." from the short name, leaving for example
            // "LockService".
            started.add(intent.getComponent().getShortClassName().replace(".ui.service.", ""));
        }
        return started;
    }

    @Test
    public void foregroundAppsBringUpTheirLocks() throws Exception {
        cache.putBoolean("openTheTemporarilyUnlock", true);
        cache.putString("prohibitedUseList", list("com.game"));
        cache.putBoolean("availableUseListEnable", true);
        cache.putString("availableUseList", list("com.game", "com.reader"));
        cache.putBoolean("turnOnTheAppTimeLimitMark", true);
        cache.putString("appLimitTimeList", new Gson().toJson(List.of("com.video")));
        cache.putBoolean("enableAdvancedMode", true);
        startMonitor();

        // com.game is on the prohibited list and gets only the countdown lock, with its package
        // stored for that lock to read.
        assertEquals(Set.of("CountdownLockingService"), startsFor("com.game"));
        assertEquals("com.game", cache.getString("prohibitedAppNow"));
        // com.video is missing from the allowed list and is on the time-limit list, so it gets
        // both services, and its package is stored under both keys.
        assertEquals(Set.of("ProhibitedLockingService", "TimeLimitFloatingService"), startsFor("com.video"));
        assertEquals("com.video", cache.getString("prohibitedUseAppNow"));
        assertEquals("com.video", cache.getString("restrictedAppNow"));
        // com.reader is allowed and has no limit, so nothing starts.
        assertEquals(Set.of(), startsFor("com.reader"));
        // With advanced mode on, the system settings app brings up LockService among other starts.
        assertTrue(startsFor("com.android.settings").contains("LockService"));
        // Ended in advanced mode, the monitor starts itself and the countdown badge again.
        monitor.destroy();
        monitor = null;
        assertNotNull(nextStarted(TemporaryRunningService.class));
    }

    @Test
    public void notAllowedAppLockShowsOnceAndItsPasswordLetsTheAppInOnce() throws Exception {
        cache.putBoolean("availableUseListEnable", true);
        cache.putString("availableUseList", list("com.reader"));
        startMonitor();
        // Only com.reader is allowed, so com.video gets the not-allowed lock.
        assertTrue(startsFor("com.video").contains("ProhibitedLockingService"));

        ServiceController<ProhibitedLockingService> lock = Robolectric.buildService(ProhibitedLockingService.class).create().startCommand(0, 1);
        // A second start command must not add a second overlay; windows with the unlock button are
        // counted below.
        lock.startCommand(0, 2);
        int overlays = 0;
        for (View window : Overlays.shown()) {
            overlays += window.findViewById(R.id.btn_app_lock_unlock) != null ? 1 : 0;
        }
        assertEquals(1, overlays);
        assertEquals("视频", ((TextView) find(R.id.tv_lock_app_name)).getText().toString());
        click(R.id.btn_app_lock_unlock);
        KeyPresses.type(find(R.id.nk_enter_password_keyboard), "1234");
        // The right password marks com.video as let in once, and the lock service stops itself.
        assertEquals("com.video", cache.getString("unlockTheAppTemporarily"));
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
        lock.destroy();
        assertTrue(Overlays.shown().isEmpty());

        // Coming back to com.video starts no lock and uses up the mark, which resets to "TheNull".
        assertEquals(Set.of(), startsFor("com.video"));
        assertEquals("TheNull", cache.getString("unlockTheAppTemporarily"));
        startsFor("com.reader");
        // After another app has been in front, com.video is locked again.
        assertTrue(startsFor("com.video").contains("ProhibitedLockingService"));
    }

    @Test
    public void lockOverlaysGoHomeOrOpenByPassword() {
        // The countdown lock reads this key to name the app it covers.
        cache.putString("prohibitedAppNow", "com.game");
        // Started through the application, so nextStarted can return the intent to build the
        // service from.
        app.startService(new Intent(app, CountdownLockingService.class));
        ServiceController<CountdownLockingService> blocked =
                Robolectric.buildService(CountdownLockingService.class, nextStarted(CountdownLockingService.class)).create().startCommand(0, 1);
        assertEquals("游戏", ((TextView) find(R.id.tv_lock_app_name)).getText().toString());
        click(R.id.btn_app_lock_back_desktop);
        assertTrue(Overlays.wentHome());
        assertTrue(Overlays.shown().isEmpty());
        // Going to the desktop stops the service from outside, unlike the password path below,
        // where the service stops itself.
        assertEquals(CountdownLockingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        blocked.destroy();
        blocked = Robolectric.buildService(CountdownLockingService.class).create().startCommand(0, 1);
        click(R.id.btn_app_lock_unlock);
        KeyPresses.type(find(R.id.nk_enter_password_keyboard), "1234");
        assertTrue(shadowOf(blocked.get()).isStoppedBySelf());
        assertTrue(Overlays.shown().isEmpty());
        blocked.destroy();

        ServiceController<LockService> settingsLock = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        // Cancel on the settings lock's keyboard goes home and removes its overlay.
        KeyPresses.tap(find(R.id.nk_enter_password_keyboard), "取消");
        assertTrue(Overlays.wentHome());
        assertTrue(Overlays.shown().isEmpty());
        settingsLock.destroy();
        settingsLock = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        KeyPresses.type(find(R.id.nk_enter_password_keyboard), "1234");
        assertTrue(Overlays.shown().isEmpty());
        // The right password removes the overlay, and the service is stopped from outside rather
        // than by itself.
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(find(R.id.nk_enter_password_keyboard));
    }
}
