/*
 * Tests AllDayLockingService. Outside today's usable ranges it covers the screen with a lock
 * overlay and sends the user home; inside a range it shows a badge with the time left. Setup
 * stores the password 1234, turns the lock on, sets the clock to 10:00 and leaves 12:00 to 13:00
 * as today's only usable range. localHour moves the clock by changing the default time zone, and
 * tick advances the main looper by one second so the service checks again. launch starts the
 * service through its own launch method; the tests then read and click overlays through the
 * Overlays helpers and read the unlock state the service writes to CacheToolsUtil.
 */
package com.xq.shoujisuo.ui.service;

import static com.xq.shoujisuo.ui.service.Overlays.answer;
import static com.xq.shoujisuo.ui.service.Overlays.click;
import static com.xq.shoujisuo.ui.service.Overlays.find;
import static com.xq.shoujisuo.ui.service.Overlays.nextStarted;
import static com.xq.shoujisuo.ui.service.Overlays.quizOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import app.countdown.AppExitManager;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppApplication;
import com.xq.shoujisuo.ui.activity.CopyActivity;
import com.xq.shoujisuo.utils.AppTimeRangeManager;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.TimeRange;
import com.xq.shoujisuo.widget.KeyPresses;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The all-day lock: locked outside today's usable ranges, a badge inside, its three password unlocks and its quiz. */
@RunWith(RobolectricTestRunner.class)
public class AllDayLockTest {

    /**
     * Used to launch the service, read strings and read the activity starts recorded on the
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the password, the lock switch and the unlock state and date that the service writes
     * and the tests read back.
     */
    private final CacheToolsUtil cache = CacheToolsUtil.getInstance();

    /** Puts the local clock in the given hour of the UTC day by the choice of time zone. */
    private static void localHour(int hour) {
        // Read in UTC on each call, so the result does not depend on the zone a previous call set.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // A custom GMT offset that shifts only the hour: for example, UTC hour 7 and a wanted hour
        // of 10 give GMT+3, and minutes and seconds stay as they are.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hour - utcHour)));
    }

    /**
     * Seconds since local midnight in the current default zone, so the result follows localHour.
     */
    private static int secondOfDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
    }

    /** The next check, one second on. */
    private static void tick() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Before
    public void todayUsableFromNoonToOne() throws Exception {
        // Robolectric keeps one class loader for all test classes, so screens that other classes
        // left started would still count as shown: none of this app's screens is shown here.
        Field started = AppExitManager.class.getDeclaredField("startedActivities");
        // The field is private, so it is opened by reflection before it is reset.
        started.setAccessible(true);
        started.setInt(AppExitManager.getInstance(), 0);
        // Grants overlay permission; the last test revokes it to check the other path.
        ShadowSettings.setCanDrawOverlays(true);
        cache.putString("myPassword", "1234");
        cache.putBoolean("openTheAllDayUnlock", true);
        // At 10:00 the clock is before the usable range, so the first check locks.
        localHour(10);
        AppTimeRangeManager ranges = AppTimeRangeManager.getInstance(app);
        // Removes ranges stored by earlier tests, so noon to one is the only range today.
        ranges.clearAll();
        // Set for today's weekday only, as given by Constant.getDayOfWeek.
        ranges.addTimeRange(Constant.getDayOfWeek(), new TimeRange(12, 0, 13, 0));
    }

    @After
    public void localTimeZone() {
        // null restores the JVM's own default zone after the zone offsets these tests set.
        TimeZone.setDefault(null);
    }

    private ServiceController<AllDayLockingService> launch() {
        // The launch method only requests a start; the request is then read back and built into
        // the service with its first command.
        AllDayLockingService.launch(app);
        ServiceController<AllDayLockingService> service =
                Robolectric.buildService(AllDayLockingService.class, nextStarted(AllDayLockingService.class)).create().startCommand(0, 1);
        // Lets the service make its first check before the test looks at the overlays.
        tick();
        return service;
    }

    private static String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * Opens the unlock choices, picks one mode and types the stored password on the overlay's
     * keyboard.
     */
    private static void unlockWith(int mode) {
        click(R.id.btn_floating_all_time_unlock);
        click(mode);
        KeyPresses.type(find(R.id.nk_enter_password_keyboard), "1234");
    }

    @Test
    public void lockedOutsideTheRangesBadgeInsideWithTheTimeLeft() {
        launch();
        // Locked at 10:00, the overlay names the next usable range, and the home screen was
        // requested.
        assertEquals("下次可用时间12:00 ~ 13:00", text(R.id.tv_floating_today_last_time));
        assertTrue(Overlays.wentHome());

        localHour(12);
        // Clock readings on each side of the check bracket the remaining time; for example, a
        // check at 12:00:05 leaves 3595 s, shown as 59:55 and parsed back as 59*60+55.
        int before = secondOfDay();
        tick();
        int after = secondOfDay();
        assertNull(find(R.id.tv_floating_today_last_time));
        String[] left = text(R.id.tv_time_remaining).split(":");
        int seconds = Integer.parseInt(left[0]) * 60 + Integer.parseInt(left[1]);
        assertTrue(13 * 3600 - after <= seconds && seconds <= 13 * 3600 - before);

        // Past the range's end, the badge goes and the lock returns with its tips text in place of
        // a next range.
        localHour(14);
        tick();
        assertNull(find(R.id.tv_time_remaining));
        assertEquals(app.getString(R.string.limit_lock_app_tips_st), text(R.id.tv_floating_today_last_time));
    }

    @Test
    public void passwordUnlocksThisTimeTodayOrStopsTheLock() {
        ServiceController<AllDayLockingService> service = launch();
        // Same pattern as the stored unlock date, so the two can be compared as strings.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        unlockWith(R.id.btn_floating_only_this_unlock);
        // "This time only" stores state 0 together with today's date.
        assertEquals(0, cache.getInt("theAllDayUnlockState", -1));
        assertEquals(today, cache.getString("closeAllDayUnlockDate"));
        tick();
        assertTrue(Overlays.shown().isEmpty());
        // The next usable range ends "this time": after it, the lock is back.
        localHour(12);
        tick();
        // Reaching the range resets the state to -1, which ends the "this time" unlock at the
        // range's end.
        assertEquals(-1, cache.getInt("theAllDayUnlockState", 0));
        localHour(14);
        tick();
        assertNotNull(find(R.id.tv_floating_today_last_time));

        unlockWith(R.id.btn_floating_only_day_unlock);
        // "Today" stores state 1 and the same date.
        assertEquals(1, cache.getInt("theAllDayUnlockState", -1));
        assertEquals(today, cache.getString("closeAllDayUnlockDate"));
        tick();
        assertTrue(Overlays.shown().isEmpty());
        // A day on, the stored date is yesterday's: it locks again.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Back-dating the stored day to yesterday makes the "today" unlock stale without waiting a
        // day.
        cache.putString("closeAllDayUnlockDate", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(yesterday.getTime()));
        tick();
        tick();
        assertNotNull(find(R.id.tv_floating_today_last_time));

        unlockWith(R.id.btn_floating_all_day_unlock);
        // Turning the lock fully off clears the switch and stops the service; the overlays go only
        // once the service is destroyed.
        assertFalse(cache.getBoolean("openTheAllDayUnlock", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(Overlays.shown().isEmpty());
    }

    @Test
    public void quizFromTheLockSpeaksItsOutcomeAndAPassOpensItThisTime() {
        // Quiz unlock is set up through Overlays.quizOn before the service starts.
        quizOn(1);
        launch();
        // The lock's speech engine, whose spoken lines are read below.
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        String failed = app.getString(R.string.answer_unlocked_fall);
        String passed = app.getString(R.string.answer_unlocked_succeed);

        click(R.id.btn_all_time_answer_unlock);
        answer(1, false);
        click(R.id.btn_continue);
        assertEquals(app.getString(R.string.failed_to_unlock_the_answer), text(R.id.tv_result_title));
        click(R.id.iv_result_play_voice);
        // The outcome is spoken twice: once when the result appears and once more from the play
        // button.
        assertEquals(Arrays.asList(failed, failed), shadowOf(voice).getSpokenTextList());

        click(R.id.btn_answer_continue);
        answer(1, true);
        click(R.id.btn_continue);
        click(R.id.iv_result_play_voice);
        // The pass adds its own pair of lines after the earlier failure's pair.
        assertEquals(Arrays.asList(failed, failed, passed, passed), shadowOf(voice).getSpokenTextList());
        click(R.id.btn_answer_continue);
        // A passed quiz gives the same "this time" state 0 as the matching password unlock.
        assertEquals(0, cache.getInt("theAllDayUnlockState", -1));
        assertTrue(Overlays.shown().isEmpty());
    }

    @Test
    public void aUsableRangeTakesTheOpenQuizAwayWithTheLock() {
        quizOn(1);
        launch();
        click(R.id.btn_all_time_answer_unlock);
        assertNotNull(find(R.id.tv_answer_unlock_topic));

        localHour(12);
        // Entering the range removes both the open quiz and the lock, and the badge takes their
        // place.
        tick();
        assertNull(find(R.id.tv_answer_unlock_topic));
        assertNull(find(R.id.tv_floating_today_last_time));
        assertNotNull(find(R.id.tv_time_remaining));
    }

    @Test
    public void noLockWhileTheAppIsShownOrWithoutOverlayPermission() {
        ActivityController<CopyActivity> screen = Robolectric.buildActivity(CopyActivity.class).setup();
        // A resumed screen of this app counts as shown, so the launch below draws no lock.
        assertTrue(AppApplication.isScreenShown());
        ServiceController<AllDayLockingService> service = launch();
        assertNull(find(R.id.tv_floating_today_last_time));
        screen.pause().stop();
        // Once the screen stops, the next check draws the lock.
        tick();
        assertNotNull(find(R.id.tv_floating_today_last_time));
        screen.destroy();
        service.destroy();
        assertTrue(Overlays.shown().isEmpty());

        // Without overlay permission, the service draws nothing even inside the range.
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        localHour(12);
        tick();
        assertTrue(Overlays.shown().isEmpty());
        Intent asked;
        // Reads past other starts until the one that asks for overlay permission.
        do {
            asked = shadowOf(app).getNextStartedActivity();
        } while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction()));
    }
}
