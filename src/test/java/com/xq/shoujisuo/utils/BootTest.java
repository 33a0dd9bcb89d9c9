/*
 * Checks which services the app starts when it receives the boot-completed broadcast, as the
 * switches stored in the cache change between boots. boot() sends the broadcast, runs the main
 * looper so the receiver's work finishes, then drains Robolectric's queue of started-service
 * intents into short names. The test flips cache flags between boots and compares each drained
 * list. The cache singleton keeps its values from one boot to the next, so each step builds on the
 * flags set before it, and reordering the steps changes what every later boot must start.
 */
package com.xq.shoujisuo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.xq.shoujisuo.ui.service.AllDayLockingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After boot, the services whose modes are stored as on start again. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CacheToolsUtil cache = CacheToolsUtil.getInstance();

    /** The phone boots; the services the app then starts. */
    private List<String> boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Without idling the main looper, work posted by the receiver would not have run and the
        // started-service queue would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent it returns, so every call to boot() sees only
        // the services started by its own broadcast.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // For a class inside the app package the short name begins with a dot, e.g.
            // ".ui.service.MonitorPhoneService", which this turns into "MonitorPhoneService".
            started.add(intent.getComponent().getShortClassName().replace(".ui.service.", ""));
        }
        return started;
    }

    @Test
    public void bootRestartsTheServicesWhoseModesAreOn() {
        assertEquals(List.of("MonitorPhoneService"), boot());

        cache.putBoolean("openTheTemporarilyUnlock", true);
        cache.putString("recordCountdown", "0/10/0");
        assertEquals(List.of("MonitorPhoneService", "TemporaryRunningService"), boot());
        cache.putString("recordCountdown", "0/0/0");
        assertEquals(List.of("MonitorPhoneService", "TemporaryLockingService"), boot());
        // The locking case also starts an activity with the home category, which this reads from
        // the activities started so far.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        cache.putBoolean("openTheTemporarilyUnlock", false);
        cache.putBoolean("openTheAllDayUnlock", true);
        assertEquals(List.of("MonitorPhoneService", "AllDayLockingService"), boot());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AllDayLockingService.class);
        // AllDayLockingService is now reported as running, so the next boot must not start it a
        // second time.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        assertEquals(List.of("MonitorPhoneService"), boot());

        // The all-day flag is still on and its service is still reported as running, so only
        // KidLauncherService is added.
        cache.putBoolean("openTheKidLauncher", true);
        assertEquals(List.of("MonitorPhoneService", "KidLauncherService"), boot());
    }
}
