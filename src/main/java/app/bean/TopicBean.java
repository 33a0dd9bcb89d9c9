/*
 * Holds one topic with its options as a list of strings and the correct answer; the constructor
 * and setOptionsList keep the caller's list reference rather than a copy.
 */
package app.bean;

import java.util.List;

public class TopicBean {
    private String topic;
    private List<String> optionsList;
    private String correctAnswer;

    public TopicBean(String topic, List<String> optionsList, String correctAnswer) {
        this.topic = topic;
        this.optionsList = optionsList;
        this.correctAnswer = correctAnswer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    /**
     * Returns that same list, so changes made through it are seen by this object too.
     */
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
