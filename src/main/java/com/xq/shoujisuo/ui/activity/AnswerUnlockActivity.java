/*
 * Runs a quiz that must be passed to unlock. initData reads the required-correct and total counts
 * from the "themeSetting" cache entry through Gson, fills questions with totalQuestions identical
 * entries and shows the first. Tapping an option scores it, highlights the right answer, disables
 * the options and reveals the continue button. Continue drops the answered question from the head
 * of the list and shows the next one. After the last question it starts AnswerUnlockResultActivity
 * with a boolean "answerResult" extra and finishes.
 */
package com.xq.shoujisuo.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import app.bean.SetQuestionBean;
import app.bean.TopicBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 答题解锁界面
 */
public final class AnswerUnlockActivity extends AppActivity {

    /**
     * The same list object is passed to every TopicBean built in initData, and its entries 0 to 2
     * fill the three option buttons for every question.
     */
    public ArrayList<String> optionTexts; // 存放选项的数据列表
    /**
     * Used as a queue: the question on screen is always element 0 and advanceOrFinish removes it,
     * so a size of 1 means the last question is showing.
     */
    public List<TopicBean> questions; // 题目集合
    /**
     * 1-based number of the next question to show; showNextQuestion displays it and then
     * increments it, so it holds 2 once the first question is shown.
     */
    public int currentIndex = 1; // 当前题号
    /**
     * requiredCorrect and totalQuestions are set by loadSettings from the first "themeSetting"
     * entry, or the default 5 of 5 when none is saved. An empty saved list keeps these defaults.
     */
    public int requiredCorrect = 5; // 需答对题数
    public int totalQuestions = 5; // 总题数
    /**
     * Raised at most once per question, because showAnswerFeedback disables all three options
     * after the first tap.
     */
    public int correctCount; // 记录正确数量

    // Gson对象
    public Gson gson;

    public AppCompatTextView questionNumberText; // 第几题
    public AppCompatTextView tipsText; // 提示语
    public AppCompatTextView topicText; // 题目
    public AppCompatTextView jumpPromptText; // 跳转提示
    public AppCompatButton optionFirstButton; // 第一个选项按钮
    public AppCompatButton optionSecondButton; // 第二个选项按钮
    public AppCompatButton optionThirdButton; // 第三个选项按钮
    public AppCompatButton continueButton; // 继续按钮

    @Override
    public int getLayoutId() {
        return R.layout.answer_unlock_activity;
    }

    @Override
    public void initView() {
        questionNumberText = findViewById(R.id.tv_answer_unlock_question_number);
        tipsText = findViewById(R.id.tv_answer_unlock_tips_text);
        topicText = findViewById(R.id.tv_answer_unlock_topic);
        jumpPromptText = findViewById(R.id.tv_jump_prompt);
        optionFirstButton = findViewById(R.id.btn_answer_unlock_st);
        optionSecondButton = findViewById(R.id.btn_answer_unlock_nd);
        optionThirdButton = findViewById(R.id.btn_answer_unlock_rd);
        continueButton = findViewById(R.id.btn_continue);
        setOnClickListener(optionFirstButton, optionSecondButton, optionThirdButton, continueButton);
    }

    @Override
    public void initData() {
        // Must be created before loadSettings, which uses it both to serialize the default list
        // and to parse the saved one.
        gson = new Gson();
        // 读取设置项
        loadSettings();

        // 创建答题数据
        questions = new ArrayList<>();
        optionTexts = new ArrayList<>();
        optionTexts.add("10");
        optionTexts.add("1");
        optionTexts.add("100");
        // 循环总题数存入集合对象
        for (int i = 0; i < totalQuestions; i++) {
            // With a total of 5 this adds five entries that share one topic, the option list above
            // and the correct answer "1".
            questions.add(new TopicBean("100根1厘米长的线段一条接一条，接成一条长线段，这条长线段是多少米？", optionTexts, "1"));
        }

        showNextQuestion();
    }

    @Override
    public void onClick(View v) {
        if (v == optionFirstButton) { // 当用户点击了第一个答案
            // Compares the tapped button's text with the answer of element 0, which is the
            // question on screen; the other two branches repeat this check for their own button.
            if (optionFirstButton.getText().equals(questions.get(0).getCorrectAnswer())) {
                optionFirstButton.setBackgroundResource(R.mipmap.yes_icon);
                correctCount++;
            } else {
                optionFirstButton.setBackgroundResource(R.mipmap.no_icon);
            }
            // Runs after scoring, so a wrong pick shows the no icon on the tapped button and the
            // yes icon on the correct one.
            showAnswerFeedback();
        } else if (v == optionSecondButton) { // 当用户点击了第二个答案
            if (optionSecondButton.getText().equals(questions.get(0).getCorrectAnswer())) {
                optionSecondButton.setBackgroundResource(R.mipmap.yes_icon);
                correctCount++;
            } else {
                optionSecondButton.setBackgroundResource(R.mipmap.no_icon);
            }
            showAnswerFeedback();
        } else if (v == optionThirdButton) { // 当用户点击了第三个答案
            if (optionThirdButton.getText().equals(questions.get(0).getCorrectAnswer())) {
                optionThirdButton.setBackgroundResource(R.mipmap.yes_icon);
                correctCount++;
            } else {
                optionThirdButton.setBackgroundResource(R.mipmap.no_icon);
            }
            showAnswerFeedback();
        } else if (v == continueButton) { // 当用户点击了继续按钮
            advanceOrFinish();
        }
    }

    /**
     * 显示下一道题
     */
    private void showNextQuestion() {
        // Only the last question sees size 1, so the continue label switches to the finish text
        // once and is never switched back.
        if (questions.size() == 1) {
            continueButton.setText(R.string.change_password_finish);
        }
        questionNumberText.setText(String.valueOf(currentIndex));
        topicText.setText(questions.get(0).getTopic());
        optionFirstButton.setText(optionTexts.get(0));
        optionSecondButton.setText(optionTexts.get(1));
        optionThirdButton.setText(optionTexts.get(2));
        currentIndex++;
    }

    /**
     * 显示答题反馈
     */
    private void showAnswerFeedback() {
        jumpPromptText.setText(R.string.automatically_jump_after_seconds); // 文本设置提示跳转
        continueButton.setVisibility(View.VISIBLE); // 显示继续按钮
        // Marks the correct option whichever one was tapped; after a correct tap this repeats the
        // icon already set in onClick.
        if (optionFirstButton.getText().equals(questions.get(0).getCorrectAnswer())) {
            optionFirstButton.setBackgroundResource(R.mipmap.yes_icon);
        }
        if (optionSecondButton.getText().equals(questions.get(0).getCorrectAnswer())) {
            optionSecondButton.setBackgroundResource(R.mipmap.yes_icon);
        }
        if (optionThirdButton.getText().equals(questions.get(0).getCorrectAnswer())) {
            optionThirdButton.setBackgroundResource(R.mipmap.yes_icon);
        }

        // 禁用选项按钮，防止重复选择
        optionFirstButton.setEnabled(false);
        // Disabling stops a second tap from scoring the same question again; advanceOrFinish
        // re-enables the options.
        optionSecondButton.setEnabled(false);
        optionThirdButton.setEnabled(false);
    }

    /**
     * 前进到下一题或结束
     */
    private void advanceOrFinish() {
        // Questions are removed only in the else branch below, so size 1 means the one on screen
        // was the last.
        if (questions.size() == 1) { // 如果是最后一题
            // 跳转到结果页面
            Intent intent = new Intent(getActivity(), AnswerUnlockResultActivity.class);
            // For example, with requiredCorrect 3, three correct answers send true and two send
            // false.
            if (correctCount >= requiredCorrect) {
                intent.putExtra("answerResult", true);
            } else {
                intent.putExtra("answerResult", false);
            }
            startActivity(intent);
            finish();
        } else {
            // 移除已回答的问题
            questions.remove(0);

            // 恢复按钮的背景和状态
            optionFirstButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            optionSecondButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            optionThirdButton.setBackgroundResource(R.drawable.time_out_unlock_btn);

            optionFirstButton.setEnabled(true);
            optionSecondButton.setEnabled(true);
            optionThirdButton.setEnabled(true);

            // 移除跳转提示
            jumpPromptText.setText("");
            // Hidden again so the continue button only appears after an option is picked.
            continueButton.setVisibility(View.GONE);

            // 显示下一个问题
            showNextQuestion();
        }
    }

    /**
     * 加载设置项
     */
    private void loadSettings() {
        // Expected to be a JSON array of SetQuestionBean. Only the first element is read. With
        // none saved, the fields' starting counts are the default, as in the settings screen.
        List<SetQuestionBean> defaultSettings = new ArrayList<>();
        // Built from the current field values and passed serialized as the second argument of
        // getString, so parsing that default gives 5 and 5 again.
        defaultSettings.add(new SetQuestionBean(totalQuestions, requiredCorrect, true));
        String jsonString = CacheToolsUtil.getInstance().getString("themeSetting", gson.toJson(defaultSettings));
        if (jsonString != null) {
            // 使用 TypeToken 解析 JSON 字符串为 List<SetQuestionBean> 对象集合
            Type type = new TypeToken<List<SetQuestionBean>>() {
            }.getType();
            List<SetQuestionBean> settings = gson.fromJson(jsonString, type);
            // The tips text is set only here, so with an empty list it keeps whatever the layout
            // shows.
            if (settings.size() != 0) {
                // A saved entry with correctNum 3 and answerNum 5 makes the tips read 需答对3题，共5题
                // and the quiz builds five questions.
                requiredCorrect = settings.get(0).getCorrectNum();
                totalQuestions = settings.get(0).getAnswerNum();
                tipsText.setText("需答对" + requiredCorrect + "题，共" + totalQuestions + "题");
            }
        }
    }

}
