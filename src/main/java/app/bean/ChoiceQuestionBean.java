/*
 * Holds one multiple-choice question: a topic, its options and the correct answer, all set in the
 * constructor and replaceable through setters. Nothing here checks that the answer appears among
 * the options.
 */
package app.bean;

import java.util.List;

public class ChoiceQuestionBean {

    private String topic;
    private List<String> optionsList;
    private String correctAnswer;

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show
     * through getOptionsList.
     */
    public ChoiceQuestionBean(String topic, List<String> optionsList, String correctAnswer) {
        this.topic = topic;
        this.optionsList = optionsList;
        this.correctAnswer = correctAnswer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public List<String> getOptionsList() {
        return optionsList;
    }

    public String getTopic() {
        return topic;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public void setOptionsList(List<String> optionsList) {
        this.optionsList = optionsList;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

}
