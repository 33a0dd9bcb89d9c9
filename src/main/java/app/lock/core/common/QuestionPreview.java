package app.lock.core.common;

/**
 * One question of a grade's question bank with its answer, as the quiz settings page previews it.
 */
public class QuestionPreview {

    private final String question;
    private final String answer;

    public QuestionPreview(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
