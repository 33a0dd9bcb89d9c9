/*
 * Tests the answer-to-unlock quiz. The question counts come from the cached "themeSetting" JSON
 * list, read through answerNum and correctNum. answer() fills in each question and follows the
 * quiz to its result screen. Enough right answers show success and lead home; too few show failure
 * and lead back to the quiz. With no saved list, or an empty one, the quiz falls back to five
 * questions of which all five must be right.
 */
package com.xq.shoujisuo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quiz with the saved counts, then its result screen. */
@RunWith(RobolectricTestRunner.class)
public class AnswerUnlockActivityTest {

    /**
     * The three option buttons the quiz shows for every question; answer() scans them in this
     * order.
     */
    private static final int[] OPTIONS = {R.id.btn_answer_unlock_st, R.id.btn_answer_unlock_nd, R.id.btn_answer_unlock_rd};

    /** Answers each question, rightly while {@code right} lasts, and returns the result screen. */
    private static AnswerUnlockResultActivity answer(int right) {
        // Three questions with two needed, which the tip line below renders as "需答对2题，共3题".
        CacheToolsUtil.getInstance().putString("themeSetting", "[{\"answerNum\":3,\"correctNum\":2,\"showAnswer\":true}]");
        AnswerUnlockActivity quiz = Robolectric.buildActivity(AnswerUnlockActivity.class).setup().get();
        assertEquals("需答对2题，共3题", ((TextView) quiz.findViewById(R.id.tv_answer_unlock_tips_text)).getText().toString());
        for (int question = 0; question < 3; question++) {
            // Reads index 0 every round, so this relies on the current question always sitting at
            // the head of questions as the quiz moves on.
            String answer = quiz.questions.get(0).getCorrectAnswer();
            for (int id : OPTIONS) {
                Button option = quiz.findViewById(id);
                // Clicks the first option whose match with the right answer equals question <
                // right. With right = 2, questions 0 and 1 get the correct option and question 2
                // gets the first wrong one.
                if (answer.contentEquals(option.getText()) == question < right) {
                    option.performClick();
                    break;
                }
            }
            // Continue is pressed after every question; after the third, the quiz finishes and
            // starts the result screen.
            quiz.findViewById(R.id.btn_continue).performClick();
        }
        // The result screen is built from the very intent the quiz started, so the score extras
        // that the quiz puts in it reach the screen.
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertTrue(quiz.isFinishing());
        return Robolectric.buildActivity(AnswerUnlockResultActivity.class, result).setup().get();
    }

    @Test
    public void enoughRightAnswersUnlock() {
        // Two right out of three meets correctNum 2: the success title shows, the back button is
        // hidden, and continue goes home.
        AnswerUnlockResultActivity result = answer(2);

        assertEquals(result.getString(R.string.answer_unlocked_successfully),
                ((TextView) result.findViewById(R.id.tv_result_title)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.btn_answer_result_back).getVisibility());
        result.findViewById(R.id.btn_answer_continue).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooFewRightAnswersOfferAnotherTry() {
        // One right falls short of 2: the failure title shows, the back button is visible, and
        // continue starts the quiz again.
        AnswerUnlockResultActivity result = answer(1);

        assertEquals(result.getString(R.string.failed_to_unlock_the_answer),
                ((TextView) result.findViewById(R.id.tv_result_title)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.btn_answer_result_back).getVisibility());
        result.findViewById(R.id.btn_answer_continue).performClick();
        assertEquals(AnswerUnlockActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoSavedCountsOrAnEmptySavedListTheQuizAsksFiveOfFive() {
        // No "themeSetting" has been written in this test, so the defaults give the "5 of 5" tip.
        // The empty list written below must give the same count.
        AnswerUnlockActivity quiz = Robolectric.buildActivity(AnswerUnlockActivity.class).setup().get();
        assertEquals("需答对5题，共5题", ((TextView) quiz.findViewById(R.id.tv_answer_unlock_tips_text)).getText().toString());
        assertEquals(5, quiz.questions.size());

        CacheToolsUtil.getInstance().putString("themeSetting", "[]");
        assertEquals(5, Robolectric.buildActivity(AnswerUnlockActivity.class).setup().get().questions.size());
    }
}
