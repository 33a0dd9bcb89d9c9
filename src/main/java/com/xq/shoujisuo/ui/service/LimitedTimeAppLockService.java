/*
 * Shows a full-screen overlay that blocks a time-limited app and offers three ways out: a password
 * window run by PasswordWindowManager, a quiz, or going back to the home screen. onStartCommand
 * calls initViews, which inflates the lock, quiz and result views, sizes them from the display,
 * attaches the lock view, and loads quiz settings and questions from CacheToolsUtil. The overlays
 * share one WindowManager and one windowLayoutParams, and onClick and the callbacks switch between
 * them with removeView followed by addView. The quiz keeps the question on screen at index 0 of
 * questionList and removes it after each answer, counting correct picks until the last question
 * decides pass or fail. On success the service stops itself, after storing a temporary unlock for
 * the password path or starting HomeActivity for the quiz path.
 */
package com.xq.shoujisuo.ui.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.bar.TitleBar;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.fragment.HomeFragment;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.PasswordWindowManager;
import com.xq.shoujisuo.utils.QuestionParser;
import com.xq.shoujisuo.utils.SystemUtils;

import com.xq.shoujisuo.aop.SingleClick;
import app.bean.TopicBean;
import app.bean.SetQuestionBean;

import com.hjq.bar.OnTitleBarListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 限时应用锁定服务，以悬浮窗显示锁定界面，支持密码解锁和答题解锁
 */

public class LimitedTimeAppLockService extends Service implements View.OnClickListener {
    /**
     * Created once in initTextToSpeech and set back to null in onDestroy, so every speak call
     * checks for null first.
     */
    private TextToSpeech textToSpeech = null;
    /**
     * Obtained in initViews; every overlay view in this service is added and removed through it.
     */
    private WindowManager windowManager;
    /**
     * Shared by the lock, quiz and result views, so each one appears with the same type, flags and
     * size.
     */
    private WindowManager.LayoutParams windowLayoutParams;
    /**
     * Roots of the three overlays; the click handlers remove the attached one before adding the
     * next, because adding a view that is already attached fails.
     */
    private View limitLockView, answerUnlockView, answerResultView;
    private LinearLayout limitTopLayout;
    private AppCompatImageView limitIconView;
    private AppCompatTextView limitNameText;
    private AppCompatTextView limitTipsText;
    private AppCompatImageView limitVoiceButton;
    private AppCompatButton answerUnlockButton;
    private AppCompatButton passwordUnlockButton;
    private AppCompatButton backDesktopButton;
    private PasswordWindowManager passwordWindowManager;
    /**
     * Minutes string from the "time_data" extra. It is set in onStartCommand after initViews and
     * read only when a quiz passes; when it is null, showAnswerResult uses "20" instead.
     */
    private String timeData;
    /**
     * Empty when nothing is cached under "restrictedAppNow". That makes initLimitView skip the
     * name and icon, and makes password success fall back to looking up the app by name.
     */
    private String restrictedPackageName;  //  限时锁定的包名

    private Gson gson; //   解析json
    /**
     * Set to true only when loadQuestions succeeds. It gates the quiz button on the lock view and
     * the retry path on the result view.
     */
    private boolean answerEnabled; //  是否启用答题
    private TitleBar answerTitleBar;
    private AppCompatTextView questionNumberText, tipsText, topicText, jumpPromptText;
    private AppCompatButton answerOneButton, answerTwoButton, answerThreeButton, continueButton;
    private int requiredCorrectCount;   //  解锁需要答对的题数
    private int totalQuestionCount;   //  解锁需要共题数
    /**
     * Shown and then incremented by showNextQuestion, so it holds the number of the next question
     * to display.
     */
    private int currentQuestionIndex = 1;    //  当前题序编号
    private int correctAnswerCount;    //  答对题数
    /**
     * Decided by showAnswerResult on the last question. clearAnswerState sets it back to true, and
     * the continue and voice buttons on the result view branch on it.
     */
    private boolean answerPassed;   //  答题是否通过 最终结果
    private boolean horizontalScreen = false;   //  横竖屏检测
    /**
     * When true, onAnswerSelected also marks the correct option after a wrong pick, so both
     * outcomes are visible.
     */
    private boolean showCorrectAnswers = true;     //  是否显示答案
    /**
     * The question on screen is always at index 0, and one item is removed per answered question,
     * so size 1 means the last question is showing.
     */
    private List<TopicBean> questionList;  //  题目数据

    private LinearLayout resultBottomLayout, resultTopLayout;
    private AppCompatTextView resultTitleText, resultSubtitleText;
    private AppCompatImageView resultVoiceButton, resultImageView;
    private AppCompatButton resultBackButton, resultContinueButton;
    /**
     * Real display size filled by initWindowParams; sizeBottomLayout reads it, so the window
     * parameters must be set up before that method runs.
     */
    private Point screenSize;


    /**
     * Queues the lock prompt with QUEUE_ADD and the same utterance id used by the lock view's
     * voice button.
     */
    private void speakLockMessage(){
        if (textToSpeech != null){
            textToSpeech.speak(getString(R.string.limit_lock_app_voice),
                    TextToSpeech.QUEUE_ADD, null, "countdownTimeUp");
        }
    }

    /**
     * Dispatches by view id across all three overlays. Each answer button compares its own text
     * with the current question's correct answer, increments correctAnswerCount on a match, and
     * then calls onAnswerSelected.
     */
    @Override
    @SingleClick
    public void onClick(View v) {
        if (v.getId() == R.id.iv_limit_time_play_voice){
            if (textToSpeech != null){
                textToSpeech.speak(getString(R.string.limit_lock_app_voice),
                        TextToSpeech.QUEUE_ADD, null, "countdownTimeUp");
            }
        }else if (v.getId() == R.id.btn_limit_time_unlock){
            // The lock view is detached before the password window appears. The password callbacks
            // then either stop the service or re-add the lock view through showLimitView.
            windowManager.removeView(limitLockView);
            passwordWindowManager.showPasswordWindow();
        }else if (v.getId() == R.id.btn_limit_time_answer_unlock){
            // False when questions failed to load, or briefly after a failed attempt, and then a
            // tap does nothing.
            if (answerEnabled == true){
                // Seeds the cache with one SetQuestionBean(5, 5, true), the same default
                // loadThemeSetting falls back to, before the quiz view is shown.
                if (CacheToolsUtil.getInstance().getString("themeSetting") == ""){
                    List<SetQuestionBean> list = new ArrayList<>();
                    Gson gs = new Gson();
                    list.add(new SetQuestionBean(5, 5, true));
                    String themeSetting = gs.toJson(list);
                    CacheToolsUtil.getInstance().putString("themeSetting", themeSetting);
                }
                windowManager.removeView(limitLockView);
                windowManager.addView(answerUnlockView, windowLayoutParams);
            }
        }else if (v.getId() == R.id.btn_limit_back_desktop){
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            //由于没有在Activity环境下启动Activity,设置下面的标签
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // Starts the launcher, then detaches the overlay and stops the service, so the next
            // lock requires the service to be started again.
            startActivity(homeIntent);
            windowManager.removeView(limitLockView);
            // onDestroy runs after this and releases the speech engine.
            stopService(new Intent(getApplicationContext(),LimitedTimeAppLockService.class));
        }else if (v.getId() == R.id.btn_answer_unlock_st){
            // questionList.get(0) is the question currently shown, because answered questions are
            // removed from the front.
            if (answerOneButton.getText().equals(questionList.get(0).getCorrectAnswer())){
                answerOneButton.setBackgroundResource(R.mipmap.yes_icon);
                correctAnswerCount++;
            }else {
                answerOneButton.setBackgroundResource(R.mipmap.no_icon);
            }
            // onAnswerSelected disables all three options, so only the first tap on each question
            // counts.
            onAnswerSelected();
        }else if (v.getId() == R.id.btn_answer_unlock_nd){
            if (answerTwoButton.getText().equals(questionList.get(0).getCorrectAnswer())){
                answerTwoButton.setBackgroundResource(R.mipmap.yes_icon);
                correctAnswerCount++;
            }else {
                answerTwoButton.setBackgroundResource(R.mipmap.no_icon);
            }
            onAnswerSelected();
        }else if (v.getId() == R.id.btn_answer_unlock_rd){
            if (answerThreeButton.getText().equals(questionList.get(0).getCorrectAnswer())){
                answerThreeButton.setBackgroundResource(R.mipmap.yes_icon);
                correctAnswerCount++;
            }else {
                answerThreeButton.setBackgroundResource(R.mipmap.no_icon);
            }
            onAnswerSelected();
        }else if (v.getId() == R.id.btn_continue){
            // Tapping continue advances right away, without waiting for the three-second
            // countdown.
            showAnswerResult();
        }else if (v.getId() == R.id.iv_result_play_voice){
            if (textToSpeech != null){
                if (answerPassed == true){
                    textToSpeech.speak(getString(R.string.answer_unlocked_succeed), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
                }else {
                    textToSpeech.speak(getString(R.string.answer_unlocked_fall), TextToSpeech.QUEUE_ADD, null, "failure");
                }
            }
        }else if (v.getId() == R.id.btn_answer_result_back){
            // Loads a fresh set of questions and resets the counters before the lock view returns,
            // so the next attempt starts over.
            clearAnswerState();     //  清除答题状态
            windowManager.removeView(answerResultView);
            showLimitView();
        }else if (v.getId() == R.id.btn_answer_continue){
            // On a pass, a stored action of 0 starts HomeActivity with restartCountdown and the
            // package name; any other value skips that launch, and the service stops either way.
            if (answerPassed == true){
                windowManager.removeView(answerResultView);
                if (CacheToolsUtil.getInstance().getInt("actionAfterTheAnswerIsCompleted",0) == 0){
                    AppActivity.ignoreLaunch = false;
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.putExtra("restartCountdown", true);
                    intent.putExtra("goBackPackageName",restrictedPackageName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                Log.i("LimitedTimeAppLockService"," 回答完成后的操作 - 0为启动倒计时 1为解锁手机 " + CacheToolsUtil.getInstance().getInt("actionAfterTheAnswerIsCompleted",0));
                stopSelf();   //  回答成功 关闭服务
            }else {
                // After a failure, showAnswerResult set answerEnabled to false, but its
                // clearAnswerState call reloads questions, which sets it back to true. So continue
                // opens a new quiz only if that reload worked.
                if (answerEnabled == true){
                    windowManager.removeView(answerResultView);
                    windowManager.addView(answerUnlockView, windowLayoutParams);
                }
            }
        }
    }

    /**
     * 根据顶部标题布局的测量高度设置限时锁定底部布局大小
     *      高度为顶部标题布局高度的1.06倍
     *      宽度为屏幕宽度的0.85倍
     */
    private void sizeBottomLayout(){
        // UNSPECIFIED specs let the top layout report its natural height even though it is not yet
        // laid out in a window.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        limitTopLayout.measure(w, h);
        int topHeight = limitTopLayout.getMeasuredHeight();  //   顶部的标题布局View 高度

        LinearLayout limitBottomLayout = limitLockView.findViewById(R.id.ll_limit_time_bottom_bg);

        ViewGroup.LayoutParams limitBottomLayoutParams = limitBottomLayout.getLayoutParams();

        // Example: a top height of 1000 gives a bottom height of 1060; in portrait with
        // screenSize.x = 1080, the width becomes 918.
        limitBottomLayoutParams.height = (int) (topHeight * 1.06);
        // horizontalScreen is set by checkScreenOrientation for any rotation other than
        // ROTATION_0, and then the y size is used as the base.
        if (horizontalScreen == true){
            limitBottomLayoutParams.width = (int) (screenSize.y * 0.85);    //  横屏取屏幕y方向尺寸的0.85倍
        }else {
            limitBottomLayoutParams.width = (int) (screenSize.x * 0.85);    //  竖屏取屏幕x方向尺寸的0.85倍
        }
        limitBottomLayout.setLayoutParams(limitBottomLayoutParams);    //  布局容器设置宽度、高度
    }

    /**
     * The order matters. gson must exist before initLimitView parses the cached app info.
     * initWindowParams attaches limitLockView and fills screenSize, both of which later steps rely
     * on. windowManager must exist before the password window is built.
     */
    private void initViews(){
        // 初始化系统服务和Gson
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        gson = new Gson();

        // 初始化布局加载器
        LayoutInflater inflater = LayoutInflater.from(this);

        // 初始化各个视图组件
        initLimitView(inflater);
        checkScreenOrientation();
        initWindowParams();

        initPasswordWindow();

        // When this static flag is false, the quiz and result views are never inflated, so their
        // fields stay null and only the quiz button is hidden.
        if (HomeFragment.answerUnlockEnabled == true) {
            initAnswerView(inflater);
            initResultView(inflater);

            gson = new Gson();
            // Must run after initAnswerView because it writes tipsText, and before loadQuestions
            // because it sets totalQuestionCount.
            loadThemeSetting();
            questionList = new ArrayList<>();
            // HomeFragment.timeDifference is passed as the grade index for choosing the question
            // file.
            loadQuestions(totalQuestionCount, HomeFragment.timeDifference);
        } else {
            answerUnlockButton.setVisibility(View.GONE);
        }

        // Runs after initWindowParams so that screenSize is already filled.
        sizeBottomLayout();

        // 初始化语音播报功能
        initTextToSpeech();
        if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true) == true) {
            // Text-to-speech starts asynchronously in initTextToSpeech, and the prompt is spoken
            // 500 ms later when the sound setting is on.
            new Handler().postDelayed(() -> {
                speakLockMessage();
            }, 500);
        }
    }
    /**
     * 获取下一题开始答题流程
     */
    private void showNextQuestion(){
        // On the last question, the continue button shows the finish label instead of the
        // next-question label.
        if (questionList.size() == 1){
            continueButton.setText(R.string.change_password_finish);
        }
        questionNumberText.setText(currentQuestionIndex+"");
        topicText.setText(questionList.get(0).getTopic());
        // Reads options 0 to 2, so each topic must have at least three options.
        answerOneButton.setText(questionList.get(0).getOptionsList().get(0));
        answerTwoButton.setText(questionList.get(0).getOptionsList().get(1));
        answerThreeButton.setText(questionList.get(0).getOptionsList().get(2));
        ++currentQuestionIndex; //  题序自增
    }

    /**
     * This static accessor and the ones after it take the service instance and are called from the
     * anonymous timer and title-bar listener to reach its fields and methods.
     */
    private static AppCompatTextView getJumpPromptText(LimitedTimeAppLockService service) {
        return service.jumpPromptText;
    }

    private static AppCompatButton getContinueButton(LimitedTimeAppLockService service) {
        return service.continueButton;
    }

    private static void continueFromCountdown(LimitedTimeAppLockService service) {
        service.showAnswerResult();
    }

    private static AppCompatTextView getLimitNameText(LimitedTimeAppLockService service) {
        return service.limitNameText;
    }

    private static PasswordWindowManager getPasswordManager(LimitedTimeAppLockService service) {
        return service.passwordWindowManager;
    }

    private static void restoreLimitWindow(LimitedTimeAppLockService service) {
        service.showLimitView();
    }

    private static CountDownTimer getCountdownTimer(LimitedTimeAppLockService service) {
        return service.countdownTimer;
    }

    private static void resetAnswer(LimitedTimeAppLockService service) {
        service.clearAnswerState();
    }

    private static View getAnswerUnlockView(LimitedTimeAppLockService service) {
        return service.answerUnlockView;
    }

    private static WindowManager getWindowManager(LimitedTimeAppLockService service) {
        return service.windowManager;
    }

    /**
     * Runs 3000 ms with 1000 ms ticks. onAnswerSelected starts it, and showAnswerResult and the
     * title bar's back action cancel it, so only one path advances the quiz.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(3000, 1000) {
        /**
         * 固定间隔被调用,就是每隔countDownInterval会回调一次方法onTick
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 2999 ms left gives 2999 / 1000 = 2, plus 1, so 3 is shown before the suffix
            // text.
            getJumpPromptText(LimitedTimeAppLockService.this).setText((millisUntilFinished / 1000) + 1 + getString(R.string.automatically_jump_after_seconds));
        }

        @Override
        public void onFinish() {
            // The continue button is disabled before advancing automatically, and showAnswerResult
            // re-enables it on its last line.
            getContinueButton(LimitedTimeAppLockService.this).setEnabled(false);
            continueFromCountdown(LimitedTimeAppLockService.this);
        }
    };

    /**
     * 显示应用限时锁定悬浮窗
     */
    private void showLimitView(){
        // Callers must first detach whichever overlay is currently showing.
        windowManager.addView(limitLockView, windowLayoutParams);
    }

    /**
     * 答题按钮点击后逻辑处理
     *
     */
    private void onAnswerSelected(){
        // If the user does not tap continue, the quiz advances by itself when the countdown
        // finishes.
        countdownTimer.start();
        continueButton.setVisibility(View.VISIBLE);

        // After a wrong pick this adds the yes icon to the correct option; after a right pick it
        // sets the same icon again.
        if (showCorrectAnswers == true){
            //  显示对应答案
            if (answerOneButton.getText().equals(questionList.get(0).getCorrectAnswer())){
                answerOneButton.setBackgroundResource(R.mipmap.yes_icon);
            }
            if (answerTwoButton.getText().equals(questionList.get(0).getCorrectAnswer())){
                answerTwoButton.setBackgroundResource(R.mipmap.yes_icon);
            }
            if (answerThreeButton.getText().equals(questionList.get(0).getCorrectAnswer())){
                answerThreeButton.setBackgroundResource(R.mipmap.yes_icon);
            }
        }

        // Disabling all options stops a second tap from changing correctAnswerCount for the same
        // question.
        answerOneButton.setEnabled(false);
        answerTwoButton.setEnabled(false);
        answerThreeButton.setEnabled(false);
    }

    /**
     * 进入下一题，最后一题完成后显示答题结果
     *
     * 点击继续按钮 或者 倒计时结束时调用
     *
     */
    private void showAnswerResult(){
        // Cancelling first means a continue tap and the countdown finishing cannot both advance
        // past the same question.
        countdownTimer.cancel();    //  停止计时
        // Example: requiredCorrectCount 5 with totalQuestionCount 5 needs every answer right, so 4
        // correct takes the failure branch.
        if (questionList.size() == 1){  //  答题结束
            if (correctAnswerCount >= requiredCorrectCount){
                answerPassed = true;
                resultTitleText.setText(R.string.answer_unlocked_successfully);
                resultTitleText.setTextColor(getColor(R.color.common_floating_text_color));
                if (CacheToolsUtil.getInstance().getInt("actionAfterTheAnswerIsCompleted",0) == 1){
                    resultSubtitleText.setText(getString(R.string.answer_unlocked_succeed_st));
                }else {
                    String countdownTimeCollection;
                    if (timeData == null){
                        countdownTimeCollection = "20";
                    }else {
                        countdownTimeCollection = timeData;
                    }
                    resultSubtitleText.setText(getString(R.string.play_time_timer_start_st)+ "\n" + countdownTimeCollection +
                            "分钟" + getString(R.string.play_time_timer_start_end));
                    // Example: "20" is stored as formatCountdownTime("20"), which gives 20 / 60 =
                    // 0 and 20 % 60 = 20, so the stored value is "[0,20,0]".
                    CacheToolsUtil.getInstance().putString("countdownTimeCollection", formatCountdownTime(countdownTimeCollection));
                }

                resultImageView.setImageResource(R.mipmap.success_icon);
                resultBackButton.setVisibility(View.GONE);
                resultContinueButton.setText(R.string.start_playing);
                if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true) == true){
                    if (textToSpeech != null){
                        textToSpeech.speak(getString(R.string.answer_unlocked_succeed), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
                    }
                }
            }else {
                answerPassed = false;
                resultTitleText.setText(R.string.failed_to_unlock_the_answer);
                resultTitleText.setTextColor(Color.RED);
                resultSubtitleText.setText(getString(R.string.please_answer_the_question_carefully));
                resultImageView.setImageResource(R.mipmap.fail_icon);
                resultBackButton.setVisibility(View.VISIBLE);
                resultBackButton.setText(R.string.comeBack);
                resultContinueButton.setText(R.string.topic_tips);
                resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                resultContinueButton.setTextColor(Color.BLACK);
                // clearAnswerState reloads questions, which may set answerEnabled back to true,
                // and it sets answerPassed to true. That is why answerPassed is set to false again
                // right after.
                answerEnabled = false;
                clearAnswerState();
                answerPassed = false;
                if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true) == true){
                    if (textToSpeech != null){
                        textToSpeech.speak(getString(R.string.answer_unlocked_fall), TextToSpeech.QUEUE_ADD, null, "failure");
                    }
                }
            }

            // Replaces the quiz overlay with the result overlay using the same layout params.
            windowManager.removeView(answerUnlockView);
            windowManager.addView(answerResultView, windowLayoutParams);

        } else {            // 答题进行中

            // Drops the answered question so the next one moves to index 0 before showNextQuestion
            // reads it.
            questionList.remove(0);
            answerOneButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            answerTwoButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            answerThreeButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            answerOneButton.setEnabled(true);
            answerTwoButton.setEnabled(true);
            answerThreeButton.setEnabled(true);
            jumpPromptText.setText("");
            continueButton.setVisibility(View.GONE);
            showNextQuestion(); //  加载下一题

        }
        // Re-enables the continue button that the countdown's onFinish disabled, on both branches.
        continueButton.setEnabled(true);
    }

    /**
     * 格式化倒计时时间 限时锁定使用
     *
     * @param input 数字字符串
     * @return 形如 [input / 60,input % 60,0] 的字符串
     * @throws IllegalArgumentException 如果输入不是有效的数字
     */
    public static String formatCountdownTime(String input) {
        // Examples: "125" gives "[2,5,0]" and "-61" gives "[-1,-1,0]", because Java division and
        // remainder truncate toward zero. A null or non-numeric input makes parseInt throw, and
        // that is rethrown as IllegalArgumentException.
        int seconds;
        try {
            seconds = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("输入不是有效的数字");
        }

        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;

        return "[" + minutes + "," + remainingSeconds + ",0]";
    }

    /**
     * 检测用户设备横竖屏
     *
     */
    private void checkScreenOrientation(){
        // Only ROTATION_0 counts as portrait, so a rotation of 180 is also treated as landscape.
        // The cached "horizontalScreen" flag is only ever written as true here.
        int orientation = windowManager.getDefaultDisplay().getOrientation();
        if (orientation==Surface.ROTATION_0) {
            Log.i("screenOrient", " 竖屏");
        } else {
            Log.i("screenOrient", " 横屏");
            horizontalScreen = true;    //  横屏设置标识
            CacheToolsUtil.getInstance().putBoolean("horizontalScreen",true);
        }
    }

    /**
     * 加载答题设置，获取解锁需答对的题数、试题总量及是否显示答案
     *
     */
    private void loadThemeSetting(){
        // The default JSON is built from one SetQuestionBean(5, 5, true) and is used when the
        // cache has no "themeSetting" entry.
        List<SetQuestionBean> list = new ArrayList<>();
        list.add(new SetQuestionBean(5, 5, true));
        String themeSetting = gson.toJson(list);
        themeSetting = CacheToolsUtil.getInstance().getString("themeSetting", themeSetting);
        if (themeSetting != null) {
            Type type = new TypeToken<List<SetQuestionBean>>() {
            }.getType();
            // This local list holds the settings and hides the questionList field inside this
            // method; only its first element is read.
            List<SetQuestionBean> questionList = gson.fromJson(themeSetting, type);
            requiredCorrectCount = questionList.get(0).getCorrectNum();
            totalQuestionCount = questionList.get(0).getAnswerNum();
            showCorrectAnswers = questionList.get(0).isShowAnswer();

            if (!questionList.isEmpty()) {
                // Example: settings of 3 correct out of 5 produce "需答对3题，共5题".
                tipsText.setText("需答对" + requiredCorrectCount + "题，共" + totalQuestionCount + "题");
            }
        }
    }

    /**
     * 加载题目, 从年级对应的题库文件中随机抽取题目
     * @param mAnswerNum   需回答的总题目数量
     * @param mGrade 年级
     */
    private void loadQuestions(int mAnswerNum, int mGrade) {
        // The old questions are cleared first, so on the invalid-input path the list stays empty.
        questionList.clear();

        try {
            // 年级或题数无效时禁用答题
            if (mGrade > Constant.GRADES.size() || mAnswerNum <= 0) {
                Log.i("onFail", "请求题目无效！");
                answerEnabled = false;
                answerUnlockButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                answerUnlockButton.setText(R.string.topic_tips);
                answerUnlockButton.setTextColor(Color.BLACK);
                resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                resultContinueButton.setText(R.string.topic_tips);
                resultContinueButton.setTextColor(Color.BLACK);
                return;
            }

            // 根据年级选择题库文件
            String resourceName = Constant.GRADE_FILES.get(mGrade);

            // 加载题目数据
            questionList = QuestionParser.loadRandomTopics(this,
                    resourceName,
                    mAnswerNum
            );
            // Fills the quiz view with the first question now, so it is ready as soon as the quiz
            // button adds the view.
            showNextQuestion(); //  展示题目
            answerEnabled = true;
            answerUnlockButton.setBackgroundResource(R.drawable.pro_setting_btn_bg);
            answerUnlockButton.setText(R.string.answer_unlock);
            answerUnlockButton.setTextColor(Color.WHITE);
            resultContinueButton.setBackgroundResource(R.drawable.pro_setting_btn_bg);
            resultContinueButton.setText(R.string.continue_to_answer);
            resultContinueButton.setTextColor(Color.WHITE);
        }catch (Exception e){
            Log.i("onFail"," " + e.getMessage());
            answerEnabled = false;
            answerUnlockButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            answerUnlockButton.setText(R.string.topic_tips);
            answerUnlockButton.setTextColor(Color.BLACK);
            resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            resultContinueButton.setText(R.string.topic_tips);
            resultContinueButton.setTextColor(Color.BLACK);
        }

    }

    /**
     * 加载答题结果布局
     */
    private void initResultView(LayoutInflater inflater){
        // Inflated with no parent, because WindowManager attaches it as a separate window.
        answerResultView = inflater.inflate(R.layout.answer_unlock_result_activity, null);  //   初始化答题结果View
        resultBottomLayout = answerResultView.findViewById(R.id.ll_result_bottom_bg);   //  底部布局
        resultTopLayout = answerResultView.findViewById(R.id.rl_result_top_bg);   //  顶部布局
        resultTitleText = answerResultView.findViewById(R.id.tv_result_title);  //  答题结果主标题
        resultVoiceButton = answerResultView.findViewById(R.id.iv_result_play_voice);    //   答题结果播放语音
        resultSubtitleText = answerResultView.findViewById(R.id.tv_floating_subtitle);  //  答题结果副标题
        resultImageView = answerResultView.findViewById(R.id.iv_result_image);  //  答题结果图片显示
        resultBackButton = answerResultView.findViewById(R.id.btn_answer_result_back);  //  返回按钮
        resultContinueButton = answerResultView.findViewById(R.id.btn_answer_continue);  //  继续答题按钮
        // Runs after the top and bottom layouts are found, since sizing measures and resizes them.
        sizeResultLayout(); //  设置结果布局大小
        resultVoiceButton.setOnClickListener(this);
        resultBackButton.setOnClickListener(this);
        resultContinueButton.setOnClickListener(this);
    }

    /**
     * 设置答题结果布局大小
     */
    private void sizeResultLayout(){
        // 创建测量规范
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // 测量 resultTopLayout 的高度
        resultTopLayout.measure(w, h);
        int topHeight = resultTopLayout.getMeasuredHeight();

        // resultTopLayout 的宽度设为其测量高度
        ViewGroup.LayoutParams layoutParams = resultTopLayout.getLayoutParams();
        // Example: a topHeight of 600 makes the top layout 600 wide and the bottom layout 600 wide
        // by 612 tall.
        layoutParams.width = topHeight;
        resultTopLayout.setLayoutParams(layoutParams);

        // resultBottomLayout 的宽度为 topHeight，高度为 topHeight 的 1.02 倍
        ViewGroup.LayoutParams params = resultBottomLayout.getLayoutParams();
        params.width = topHeight;
        params.height = (int) (topHeight * 1.02);
        resultBottomLayout.setLayoutParams(params);

    }

    /**
     * 初始化答题布局
     */
    private void initAnswerView(LayoutInflater inflater){
        // Inflated with no parent and shown later by the quiz button through
        // windowManager.addView.
        answerUnlockView = inflater.inflate(R.layout.answer_unlock_activity, null);  //   初始化答题View
        answerTitleBar = answerUnlockView.findViewById(R.id.tb_answer_unlock_title); //  答题标题栏
        questionNumberText = answerUnlockView.findViewById(R.id.tv_answer_unlock_question_number);  //  答题编号
        tipsText = answerUnlockView.findViewById(R.id.tv_answer_unlock_tips_text);  //  答题提示
        topicText = answerUnlockView.findViewById(R.id.tv_answer_unlock_topic);  //  题干
        jumpPromptText = answerUnlockView.findViewById(R.id.tv_jump_prompt);  //  跳转提示
        answerOneButton = answerUnlockView.findViewById(R.id.btn_answer_unlock_st);  //  答题按钮一
        answerTwoButton = answerUnlockView.findViewById(R.id.btn_answer_unlock_nd);  //  答题按钮二
        answerThreeButton = answerUnlockView.findViewById(R.id.btn_answer_unlock_rd);  //  答题按钮三
        continueButton = answerUnlockView.findViewById(R.id.btn_continue);  //  继续按钮
        answerOneButton.setOnClickListener(this);
        answerTwoButton.setOnClickListener(this);
        answerThreeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        // The back action cancels the countdown before resetting, so a pending tick cannot advance
        // the reloaded quiz. It then swaps the quiz view for the lock view.
        answerTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                getCountdownTimer(LimitedTimeAppLockService.this).cancel();
                resetAnswer(LimitedTimeAppLockService.this);
                getWindowManager(LimitedTimeAppLockService.this).removeView(getAnswerUnlockView(LimitedTimeAppLockService.this));
                restoreLimitWindow(LimitedTimeAppLockService.this);
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });

    }

    /**
     * 加载限时锁定布局
     */
    private void initLimitView(LayoutInflater inflater){
        // Inflated with no parent; initWindowParams adds it as the first overlay.
        limitLockView = inflater.inflate(R.layout.limited_time_app_lock_activity, null);  //  初始化限时锁定View

        limitTopLayout = limitLockView.findViewById(R.id.rl_limit_time_top_bg);    //   顶部的标题布局
        limitIconView = limitLockView.findViewById(R.id.iv_limit_time_icon);    //   限时应用锁定页面的应用图标
        limitNameText = limitLockView.findViewById(R.id.tv_limit_time_name);    //   限时应用锁定页面的标题显示
        limitTipsText = limitLockView.findViewById(R.id.tv_limit_time_tips);   //   限时应用锁定页提示
        limitVoiceButton = limitLockView.findViewById(R.id.iv_limit_time_play_voice);  //  限时应用锁定页播放语音图标

        answerUnlockButton = limitLockView.findViewById(R.id.btn_limit_time_answer_unlock);     //  限时应用锁定页答题解锁按钮
        passwordUnlockButton = limitLockView.findViewById(R.id.btn_limit_time_unlock);     //   限时应用锁定页解锁按钮
        backDesktopButton = limitLockView.findViewById(R.id.btn_limit_back_desktop);     //  限时应用锁定页 返回手机桌面按钮

        limitVoiceButton.setOnClickListener(this);
        answerUnlockButton.setOnClickListener(this);
        passwordUnlockButton.setOnClickListener(this);
        backDesktopButton.setOnClickListener(this);

        // Package name of the app being blocked; when it is empty, the default title and icon from
        // the layout are kept.
        restrictedPackageName = CacheToolsUtil.getInstance().getString("restrictedAppNow", "");

        if (!"".equals(restrictedPackageName)) {
            // The value stored under the package name is a JSON list of strings: index 0 is the
            // app name, index 1 the single-session limit in minutes, and indexes 2 and 3 the usage
            // period.
            String appName = CacheToolsUtil.getInstance().getString(restrictedPackageName, "");
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> appInfoOnly = gson.fromJson(appName, type);
            limitNameText.setText(appInfoOnly.get(0));    //   应用名称显示
            //  获取应用图标并设置
            PackageManager packageManager = getApplicationContext().getPackageManager();
            try {
                // If the package is not installed, the layout's default icon stays and the stack
                // trace is printed.
                Drawable icon = packageManager.getApplicationIcon(restrictedPackageName);
                limitIconView.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //  限时应用锁定页提示框显示
            limitTipsText.setText("使用时段：" + appInfoOnly.get(2) + " " + appInfoOnly.get(3)
                    + "\n" + "单次限时：" + appInfoOnly.get(1) + "分钟");
        }
    }

    /**
     * 初始化布局参数
     */
    private void initWindowParams(){
        // The params object is reused across calls, and every field below is reassigned.
        if (windowLayoutParams == null) {
            windowLayoutParams = new WindowManager.LayoutParams();
        }
        // TYPE_APPLICATION_OVERLAY exists from API 26; earlier versions use TYPE_SYSTEM_ALERT.
        // Both need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_FOCUSABLE keeps key focus away from the overlay. FLAG_LAYOUT_NO_LIMITS lets the
        // window extend past the screen edges, which the enlarged height relies on.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;    //   强制竖屏
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 0;
        screenSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(screenSize); //   获取屏幕尺寸
        // Example: a 1080 x 2400 display gives width 1080 and height max(1123, 2496) = 2496.
        windowLayoutParams.width = Math.min(screenSize.x, screenSize.y);      //  取较窄的边长
        windowLayoutParams.height = Math.max((int)(screenSize.x * 1.04), (int)(screenSize.y * 1.04));  //  屏幕更长的边长取1.04倍为高度
        // The lock overlay appears at this point, before the password, quiz and speech setup in
        // initViews has finished.
        showLimitView();
    }

    /**
     * 初始化密码锁定窗口
     */
    private void initPasswordWindow() {
        // 创建 PasswordWindowManager 实例
        passwordWindowManager = new PasswordWindowManager(this, windowManager, new PasswordWindowManager.PasswordCallback() {
            @Override
            public void onPasswordSuccess() {
                //  通过应用名查找应用包名
                String packageName = !"".equals(restrictedPackageName) ? restrictedPackageName
                        : SystemUtils.getPackageNameByAppName(getApplicationContext(), getLimitNameText(LimitedTimeAppLockService.this).getText().toString());
                //  查找不到时取前台应用的包名
                if(packageName == null){
                    packageName = SystemUtils.getLauncherTopApp(getApplicationContext(), (ActivityManager)getSystemService(ACTIVITY_SERVICE));
                }
                Log.i("MonitorPhoneService","当前临时解锁包名：" + packageName);
                // Stored before stopSelf, so the package is saved under "unlockTheAppTemporarily"
                // before the service ends.
                CacheToolsUtil.getInstance().putString("unlockTheAppTemporarily", packageName); //  存储临时解锁的包名
                getPasswordManager(LimitedTimeAppLockService.this).hidePasswordWindow();
                stopSelf(); //   解锁成功 关闭服务
            }

            @Override
            public void onCancelClicked() {
                getPasswordManager(LimitedTimeAppLockService.this).hidePasswordWindow();
                restoreLimitWindow(LimitedTimeAppLockService.this);
            }
        });
    }

    /**
     * 初始化语音播报
     */
    private void initTextToSpeech(){
        if (textToSpeech == null){
            // Initialization is asynchronous, and the result arrives in onTtsInit.
            textToSpeech = new TextToSpeech(getApplicationContext(), status -> onTtsInit(status));
        }
    }

    /**
     * 重置答题状态并重新加载题目
     */
    private void clearAnswerState(){
        // Resets the quiz for a new attempt. answerEnabled and the blocked button styles are set
        // first; loadQuestions then re-enables them only if loading succeeds. loadThemeSetting
        // runs before loadQuestions so the question count is current.
        answerPassed = true;
        currentQuestionIndex = 1;    //  当前题序编号
        correctAnswerCount = 0;    //  答对题数
        loadThemeSetting();
        continueButton.setVisibility(View.GONE);
        continueButton.setText("下一题");
        answerEnabled = false;
        answerUnlockButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
        answerUnlockButton.setText(R.string.topic_tips);
        answerUnlockButton.setTextColor(Color.BLACK);
        resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
        resultContinueButton.setText(R.string.topic_tips);
        resultContinueButton.setTextColor(Color.BLACK);
        loadQuestions(totalQuestionCount, HomeFragment.timeDifference);
        // Clears the yes and no icons from the previous attempt and re-enables the options that
        // onAnswerSelected disabled.
        answerOneButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
        answerTwoButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
        answerThreeButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
        answerOneButton.setEnabled(true);
        answerTwoButton.setEnabled(true);
        answerThreeButton.setEnabled(true);
        answerTipsTextClear();
    }
    private void answerTipsTextClear(){
        jumpPromptText.setText("");
    }

    private void onTtsInit(int status) {
        // 语音合成器初始化是否成功
        if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
            // Uses the device's default locale. An unsupported language is only logged, and later
            // speak calls are still attempted.
            int result = textToSpeech.setLanguage(Locale.getDefault());
            if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE &&
                    result != TextToSpeech.LANG_AVAILABLE) {
                Log.i("CountdownLock","倒计时锁定界面 - TTS语音初始化失败");
            }
        }
    }

    /**
     * 用于客户端与Service绑定
     */
    public class LocalBinder extends Binder {
        public LimitedTimeAppLockService getService() {
            return LimitedTimeAppLockService.this;
        }
    }
    // 定义Binder对象
    private final LimitedTimeAppLockService.LocalBinder binder = new LimitedTimeAppLockService.LocalBinder();

    /**
     * Every bind returns the same binder instance.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // 返回自定义的Binder对象
        return binder;
    }

    /**
     *  onStartCommand方法会在这个后台 服务每次开启的时候被回调
     *@param intent 服务需要的数据是intent来传递的
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command runs initViews again, which inflates fresh views and adds a lock
        // overlay.
        Log.i("LimitedTimeAppLockService","限制时间应用锁定服务 启动");
        initViews();
        if (intent != null){
            // The extra is read after initViews, and it is used only later when a passed quiz
            // fills the result text. A null intent leaves timeData unchanged.
            timeData = intent.getStringExtra("time_data");  //  获取传递过来的时间信息
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // stop followed by shutdown releases the speech engine. Nulling the field turns later
        // guarded speak calls into no-ops.
        super.onDestroy();
        Log.i("LimitedTimeAppLockService","限制时间应用锁定服务 关闭");
        if(textToSpeech != null){
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }
}
