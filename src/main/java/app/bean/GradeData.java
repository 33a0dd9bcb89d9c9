/*
 * Groups a list of Question objects under a grade name and a subject. The constructor starts an
 * empty ArrayList that addQuestion appends to; setQuestions swaps in another list, and later
 * addQuestion calls write into that one instead.
 */
package app.bean;

import java.util.ArrayList;
import java.util.List;

public class GradeData {
    private String gradeName;
    private String subject;
    private List<Question> questions;

    public GradeData(String gradeName, String subject) {
        this.gradeName = gradeName;
        this.subject = subject;
        this.questions = new ArrayList<>();
    }

    public void addQuestion(Question question) {
        questions.add(question);
    }

    public String getGradeName() {
        return gradeName;
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change this object.
     */
    public List<Question> getQuestions() {
        return questions;
    }

    public String getSubject() {
        return subject;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    /**
     * Passing null here makes a later addQuestion throw NullPointerException.
     */
    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * The questions part is built from the list's toString, which calls each Question's toString.
     */
    @Override
    public String toString() {
        return "GradeData{" +
                "gradeName='" + gradeName + '\'' +
                ", subject='" + subject + '\'' +
                ", questions=" + questions +
                '}';
    }
}
