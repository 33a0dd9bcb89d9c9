/*
 * Tests per-app time limits. TimeLimitFloatingService shows a badge counting down the app's
 * remaining allowance from recordTimeMap, then asks for LimitedTimeAppLockService, whose overlay
 * unlocks by password for one visit or by a quiz that returns home. noon() sets the default time
 * zone so that local time falls between 12:00 and 12:59: an 00:00-23:59 window then includes the
 * present and a 01:00-02:00 window excludes it. localTimeZone restores the default zones and turns
 * off the static quiz switch for later tests.
 */
package com.xq.shoujisuo.ui.service;

import static com.xq.shoujisuo.InstalledApps.await;
import static com.xq.shoujisuo.InstalledApps.findText;
import static com.xq.shoujisuo.InstalledApps.inFront;
import static com.xq.shoujisuo.InstalledApps.install;
import static com.xq.shoujisuo.InstalledApps.overlayWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.bean.Question;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.fragment.HomeFragment;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.QuestionParser;
import com.xq.shoujisuo.widget.KeyPresses;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** A time-limited app in front: the countdown badge, then the lock and its unlocks. */
@RunWith(RobolectricTestRunner.class)
public class TimeLimitFloatingServiceTest {

    private static final String WECHAT = "com.tencent.mm";
    private static final CacheToolsUtil CACHE = CacheToolsUtil.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Puts the local clock near noon by the choice of time zone, so that day edges never interfere. */
    @Before
    public void noon() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Only whole-hour offsets are used, so the minutes stay as they are. For example, UTC hour
        // 20 gives (12 - 20 + 24) % 24 = 16, and 20 + 16 = 36 is noon the next day; UTC hour 3
        // gives GMT+9, which is noon as well.
        TimeZone zone = TimeZone.getTimeZone("GMT+" + (12 - utcHour + 24) % 24);
        TimeZone.setDefault(zone);
        // The ICU default is set alongside the java.util one, so both time APIs agree.
        android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(zone.getID()));
        install(WECHAT, "微信", false);
        ShadowSettings.setCanDrawOverlays(true);
        CACHE.putString("myPassword", "1234");
        CACHE.putBoolean("turnOnTheAppTimeLimitMark", true);
        // The app is put on the limited list as a JSON array holding its package.
        CACHE.putString("appLimitTimeList", "[\"" + WECHAT + "\"]");
    }

    @After
    public void localTimeZone() {
        HomeFragment.answerUnlockEnabled = false;
        TimeZone.setDefault(null);
        android.icu.util.TimeZone.setDefault(null);
    }

    private LimitedTimeAppLockService startLock(Intent intent) {
        assertEquals(LimitedTimeAppLockService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(LimitedTimeAppLockService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void countsDownToZeroThenLocksAndThePasswordLetsTheAppOnce() {
        // The app's entry holds its name, the allowance 30, the repeat setting and the allowed
        // hours.
        CACHE.putString(WECHAT, "[\"微信\",\"30\",\"每天\",\"00:00-23:59\"]");
        // Two seconds left of today's allowance, as the badge last saved it before the next day's reset.
        CACHE.putString("recordTimeMap", "{\"" + WECHAT + "\":\"0/2\"}");
        // The next-day stamp is an hour ahead, so no reset happens and the saved 2 s are used.
        CACHE.putLong("useTimeNow", System.currentTimeMillis() + 3_600_000L);

        Intent floating = inFront(WECHAT);
        assertEquals(TimeLimitFloatingService.class.getName(), floating.getComponent().getClassName());
        Robolectric.buildService(TimeLimitFloatingService.class, floating).create().startCommand(0, 1);
        assertTrue(overlayWith(R.id.tv_time_left_time) != null);
        // The badge runs out on its own timer, so the test waits until the lock start has been
        // requested.
        await(() -> shadowOf(app).peekNextStartedService() != null);

        Intent lockIntent = shadowOf(app).getNextStartedService();
        // The lock intent carries the app's allowance of 30 from its entry.
        assertEquals("30", lockIntent.getStringExtra("time_data"));
        startLock(lockIntent);
        View lock = overlayWith(R.id.btn_limit_time_unlock);
        assertEquals("微信", ((TextView) lock.findViewById(R.id.tv_limit_time_name)).getText().toString());
        lock.findViewById(R.id.btn_limit_time_unlock).performClick();
        KeyPresses.type(Overlays.find(R.id.nk_enter_password_keyboard), "1234");
        assertEquals(WECHAT, CACHE.getString("unlockTheAppTemporarily"));

        // The app in front a second time triggers no service start, and the marker falls back to
        // TheNull, so the password unlock lasts a single visit.
        assertNull(inFront(WECHAT));
        assertEquals("TheNull", CACHE.getString("unlockTheAppTemporarily"));
    }

    @Test
    public void outsideItsHoursTheAppLocksAtOnce() {
        CACHE.putString(WECHAT, "[\"微信\",\"30\",\"每天\",\"01:00-02:00\"]");
        // With a full allowance but the present outside 01:00-02:00, the lock starts at once and
        // no badge is shown.
        CACHE.putString("recordTimeMap", "{\"" + WECHAT + "\":\"30\"}");

        Robolectric.buildService(TimeLimitFloatingService.class, inFront(WECHAT)).create().startCommand(0, 1);

        assertEquals(LimitedTimeAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(overlayWith(R.id.tv_time_left_time));
    }

    @Test
    public void aNewDayOutsideItsHoursSavesTheRefilledAllowance() {
        CACHE.putString(WECHAT, "[\"微信\",\"30\",\"每天\",\"01:00-02:00\"]");
        // Yesterday's allowance used up, and the next-day stamp already passed.
        CACHE.putString("recordTimeMap", "{\"" + WECHAT + "\":\"0/0\"}");
        // The next-day stamp is already past, so the used-up allowance is refilled to 30 and
        // saved, even though the app is then locked for its hours.
        CACHE.putLong("useTimeNow", System.currentTimeMillis() - 1000);

        Robolectric.buildService(TimeLimitFloatingService.class, inFront(WECHAT)).create().startCommand(0, 1);

        assertEquals("{\"" + WECHAT + "\":\"30\"}", CACHE.getString("recordTimeMap"));
    }

    @Test
    public void passingTheQuizReturnsHomeToRestartTheCountdown() {
        // The quiz switch on, as the home tab reads it when it shows.
        HomeFragment.answerUnlockEnabled = true;
        CACHE.putString("themeSetting", "[{\"answerNum\":2,\"correctNum\":2,\"showAnswer\":true}]");
        CACHE.putString("restrictedAppNow", WECHAT);
        CACHE.putString(WECHAT, "[\"微信\",\"30\",\"每天\",\"00:00-23:59\"]");
        // Answers are looked up in grade1.json by matching each question's title to the shown
        // topic.
        List<Question> bank = QuestionParser.loadQuestionsFromAssets(app, "grade1.json");
        startLock(new Intent(app, LimitedTimeAppLockService.class).putExtra("time_data", "30"));

        Overlays.click(R.id.btn_limit_time_answer_unlock);
        View quiz = overlayWith(R.id.tv_answer_unlock_topic);
        for (int i = 0; i < 2; i++) {
            String topic = ((TextView) quiz.findViewById(R.id.tv_answer_unlock_topic)).getText().toString();
            for (Question question : bank) {
                if (question.getTitle().equals(topic)) {
                    // findText finds the option whose text is the right answer; the continue
                    // button then moves on to the next question.
                    findText(quiz, question.getAnswer()).performClick();
                }
            }
            quiz.findViewById(R.id.btn_continue).performClick();
        }
        Overlays.click(R.id.btn_answer_continue);

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(WECHAT, home.getStringExtra("goBackPackageName"));
        assertTrue(home.getBooleanExtra("restartCountdown", false));
        // The allowance of 30 is saved as [0,30,0] for the countdown that the home tab restarts.
        assertEquals("[0,30,0]", CACHE.getString("countdownTimeCollection"));
    }
}
