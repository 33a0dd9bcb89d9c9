package com.xq.shoujisuo.ui.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.bean.Question;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.QuestionParser;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The windows that services put over other apps, and the starts they ask for. */
public final class Overlays {

    private Overlays() {}

    /** Every overlay window now shown, whichever service added it. */
    public static List<View> shown() {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The view with this id in the overlays shown, or null. */
    public static <T extends View> T find(int id) {
        for (View window : shown()) {
            T view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    static void click(int id) {
        find(id).performClick();
    }

    /** Turns the quiz unlock on, with that many questions all to be answered rightly. */
    static void quizOn(int questions) {
        CacheToolsUtil.getInstance().putBoolean("whetherToEnableAnswerUnlock", true);
        CacheToolsUtil.getInstance().putString("themeSetting",
                "[{\"answerNum\":" + questions + ",\"correctNum\":" + questions + ",\"showAnswer\":true}]");
    }

    /**
     * Picks the right option, or a wrong one, of each question of the quiz overlay in turn; the
     * time-out lock goes on to the next by itself after 3 s.
     */
    static void answer(int questions, boolean rightly) {
        List<Question> bank = QuestionParser.loadQuestionsFromAssets(RuntimeEnvironment.getApplication(),
                Constant.GRADE_FILES.get(CacheToolsUtil.getInstance().getInt("difInt", 0)));
        for (int i = 0; i < questions; i++) {
            String topic = ((TextView) find(R.id.tv_answer_unlock_topic)).getText().toString();
            String answer = null;
            for (Question question : bank) {
                if (question.getTitle().equals(topic)) {
                    answer = question.getAnswer();
                }
            }
            for (int id : new int[]{R.id.btn_answer_unlock_st, R.id.btn_answer_unlock_nd, R.id.btn_answer_unlock_rd}) {
                if (((TextView) find(id)).getText().toString().equals(answer) == rightly) {
                    click(id);
                    break;
                }
            }
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
    }

    /** The next start asked for of that service, skipping others; null when none. */
    public static Intent nextStarted(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** True when the app asked to show the home screen. */
    static boolean wentHome() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.hasCategory(Intent.CATEGORY_HOME)) {
                return true;
            }
        }
        return false;
    }
}
