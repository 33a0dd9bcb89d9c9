/*
 * Reads the grade question banks in the assets through QuestionParser, as the lock screens and
 * quiz settings do. The first test loads the full bank for grade index 2 as Question titles, then
 * draws three TopicBeans from the same file and checks them against it. The second test walks
 * every file in Constant.GRADE_FILES.
 */
package com.xq.shoujisuo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.bean.Question;
import app.bean.TopicBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The question banks in the assets, read as the lock screens and the quiz settings read them. */
@RunWith(RobolectricTestRunner.class)
public class QuestionParserTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void quizDrawsDistinctQuestionsFromTheChosenGradesBank() {
        Set<String> bank = new HashSet<>();
        for (Question question : QuestionParser.loadQuestionsFromAssets(app, Constant.GRADE_FILES.get(2))) {
            bank.add(question.getTitle());
        }

        List<TopicBean> drawn = QuestionParser.loadRandomTopics(app, Constant.GRADE_FILES.get(2), 3);

        Set<String> titles = new HashSet<>();
        for (TopicBean topic : drawn) {
            titles.add(topic.getTopic());
        }
        // Three distinct titles prove the draw repeated no question; containsAll proves every
        // title came from that grade's own bank.
        assertEquals(3, titles.size());
        assertTrue(bank.containsAll(titles));
    }

    @Test
    public void everyGradeBankHasTenQuestionsOfThreeOptionsHoldingTheAnswer() {
        for (String file : Constant.GRADE_FILES) {
            // The preview list of each bank must hold exactly ten entries.
            assertEquals(file, 10, QuestionParser.loadPreviewDataFromAssets(app, file).size());
            // Asking for 100 topics, more than the ten a bank holds, makes the loop cover every
            // topic the draw returns; the count itself is not checked here.
            for (TopicBean topic : QuestionParser.loadRandomTopics(app, file, 100)) {
                assertEquals(file, 3, topic.getOptionsList().size());
                assertTrue(file + " " + topic.getTopic(), topic.getOptionsList().contains(topic.getCorrectAnswer()));
            }
        }
    }
}
