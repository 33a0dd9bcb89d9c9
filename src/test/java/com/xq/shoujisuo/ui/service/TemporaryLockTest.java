/*
 * Tests the temporary lock in two stages. TemporaryRunningService shows a draggable countdown
 * badge fed by CountdownManager ticks over EventBus; when the time runs out the app goes home and
 * asks for TemporaryLockingService, whose overlay unlocks by password or by quiz. Each service is
 * started from the intent the app requested, found with nextStarted, and then driven through its
 * overlay by clicks and key presses. lockIsOn sets the password, overlay permission and the
 * openTheTemporarilyUnlock flag that the unlock paths either clear or keep.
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
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.bean.CountdownTime;
import app.countdown.CountdownManager;

import com.hjq.bar.TitleBar;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.widget.KeyPresses;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The temporary lock: the countdown badge, then the time-out lock and its password and quiz unlocks. */
@RunWith(RobolectricTestRunner.class)
public class TemporaryLockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CacheToolsUtil cache = CacheToolsUtil.getInstance();

    /**
     * This EventBus subscriber records each CountdownTime it receives as hour:min:second, in order
     * of arrival.
     */
    public static class Ticks {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onTick(CountdownTime time) {
            seen.add(time.getHour() + ":" + time.getMin() + ":" + time.getSecond());
        }
    }

    @Before
    public void lockIsOn() {
        ShadowSettings.setCanDrawOverlays(true);
        cache.putString("myPassword", "1234");
        cache.putBoolean("openTheTemporarilyUnlock", true);
    }

    @Test
    public void badgeCountsDownThenTheTimeOutLockOpensWithThePassword() throws Exception {
        // The ticks below show that this value reads as hours, minutes and seconds: a first tick
        // of 0:0:2, then down to 0:0:0.
        cache.putString("recordCountdown", "0/0/2");
        Ticks ticks = new Ticks();
        // The subscriber is registered before the service starts, so the first tick is not missed.
        EventBus.getDefault().register(ticks);

        TemporaryRunningService.startService(app);
        ServiceController<TemporaryRunningService> badge =
                Robolectric.buildService(TemporaryRunningService.class, nextStarted(TemporaryRunningService.class)).create().startCommand(0, 1);
        TextView timeLeft = find(R.id.tv_time_remaining);
        View badgeWindow = find(R.id.ll_count_down_bg);
        // A drag from (500, 500) to (400, 550), 100 left and 50 down, leaves the badge window at x
        // 100, y 50.
        badgeWindow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        badgeWindow.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, 550, 0));
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) badgeWindow.getLayoutParams();
        assertEquals(100, place.x);
        assertEquals(50, place.y);
        // The engine ticks each second on a timer of its own.
        for (int waited = 0; CountdownManager.getInstance().isRunning() && waited < 5000; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unregistering keeps this subscriber from receiving events after the test ends.
        EventBus.getDefault().unregister(ticks);

        assertEquals("0:0:2", ticks.seen.get(0));
        assertTrue(ticks.seen.containsAll(List.of("0:0:1", "0:0:0")));
        assertEquals("00:00", timeLeft.getText().toString());
        List<String> stopped = new ArrayList<>();
        // All stopped-service intents are drained, since the badge service need not be the first
        // one stopped.
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(stop.getComponent().getClassName());
        }
        assertTrue(stopped.contains(TemporaryRunningService.class.getName()));
        // Destroying the badge service removes its overlay; the countdown's end has also asked for
        // the home screen.
        badge.destroy();
        assertNull(find(R.id.tv_time_remaining));
        assertTrue(Overlays.wentHome());

        Intent timeOut = nextStarted(TemporaryLockingService.class);
        assertNotNull(timeOut);
        ServiceController<TemporaryLockingService> lock = Robolectric.buildService(TemporaryLockingService.class, timeOut).create().startCommand(0, 2);
        // Opening the app during the lock starts the same service again.
        lock.startCommand(0, 3);
        assertEquals(1, Overlays.shown().size());
        click(R.id.btn_floating_unlock);
        // Clicking the unlock button replaces the lock button with the password keyboard.
        assertNull(find(R.id.btn_floating_unlock));
        KeyPresses.type(find(R.id.nk_enter_password_keyboard), "1234");

        // The correct password clears the lock flag, stops the service and removes every overlay.
        assertFalse(cache.getBoolean("openTheTemporarilyUnlock"));
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
        assertTrue(Overlays.shown().isEmpty());
    }

    @Test
    public void quizAtTheHighestGradeUnlocksThePhone() {
        quizOn(2);
        // The last grade index makes answer() load that grade's question file, since both read
        // difInt.
        cache.putInt("difInt", Constant.GRADES.size() - 1);
        // An action of 1 after the quiz unlocks the phone: continue opens no screen and the lock
        // flag is cleared.
        cache.putInt("actionAfterTheAnswerIsCompleted", 1);

        TemporaryLockingService.start(app);
        ServiceController<TemporaryLockingService> lock =
                Robolectric.buildService(TemporaryLockingService.class, nextStarted(TemporaryLockingService.class)).create().startCommand(0, 1);
        click(R.id.btn_floating_answer_unlock);
        answer(2, true);

        assertEquals(app.getString(R.string.answer_unlocked_successfully), ((TextView) find(R.id.tv_result_title)).getText().toString());
        click(R.id.btn_answer_continue);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(cache.getBoolean("openTheTemporarilyUnlock"));
        lock.destroy();
        assertTrue(Overlays.shown().isEmpty());
    }

    @Test
    public void quizSetToRestartTheCountdownReopensTheHomeTab() {
        // With the default action after the quiz, continue reopens the home tab with
        // restartCountdown set and keeps the lock flag on.
        quizOn(1);

        TemporaryLockingService.start(app);
        Robolectric.buildService(TemporaryLockingService.class, nextStarted(TemporaryLockingService.class)).create().startCommand(0, 1);
        click(R.id.btn_floating_answer_unlock);
        answer(1, true);
        click(R.id.btn_answer_continue);

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("restartCountdown", false));
        assertTrue(cache.getBoolean("openTheTemporarilyUnlock"));
    }

    @Test
    public void leavingTheQuizBeforeItMovesOnKeepsTheLockScreen() {
        quizOn(1);

        TemporaryLockingService.start(app);
        Robolectric.buildService(TemporaryLockingService.class, nextStarted(TemporaryLockingService.class)).create().startCommand(0, 1);
        click(R.id.btn_floating_answer_unlock);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // An option is picked, and the title bar's back button is then pressed within the 3 s
        // before the quiz moves on by itself.
        click(R.id.btn_answer_unlock_st);
        ((TitleBar) find(R.id.tb_answer_unlock_title)).getChildAt(0).performClick();
        // After 4 s no result screen has appeared; the single lock overlay is back with its quiz
        // button.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        assertNull(find(R.id.tv_result_title));
        assertNotNull(find(R.id.btn_floating_answer_unlock));
        assertEquals(1, Overlays.shown().size());
    }
}
