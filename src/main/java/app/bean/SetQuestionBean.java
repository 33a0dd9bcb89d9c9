/*
 * Holds an answered count, a correct count and whether answers are shown; Lombok @Data generates
 * accessors for all three.
 */
package app.bean;

import lombok.Data;

@Data
public class SetQuestionBean {
    private int answerNum;
    private int correctNum;
    private boolean showAnswer;

    public SetQuestionBean(int answerNum, int correctNum, boolean showAnswer) {
        this.answerNum = answerNum;
        this.correctNum = correctNum;
        this.showAnswer = showAnswer;
    }
}
