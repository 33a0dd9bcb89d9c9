/*
 * Mutable record of one question: its title, its options held as a single string and its answer,
 * with getters, setters and a printable form.
 */
package app.bean;

public class Question {
    private String title;
    private String options;
    private String answer;

    /**
     * Nothing is checked; a null value is stored as is and prints as 'null' inside toString.
     */
    public Question(String title, String options, String answer) {
        this.title = title;
        this.options = options;
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    public String getOptions() {
        return options;
    }

    public String getTitle() {
        return title;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Question{" +
                "title='" + title + '\'' +
                ", options='" + options + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }
}
