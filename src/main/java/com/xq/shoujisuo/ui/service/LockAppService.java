/*
 * Shows a full-screen overlay that locks the device when a countdown ends, and offers a password
 * unlock and, if it is turned on in the cache, a quiz unlock. The first onStartCommand runs
 * setupViews. It inflates the lock view, sizes one shared LayoutParams and adds the lock view, and
 * it can also inflate the quiz and result views and load questions. The three windows share that
 * LayoutParams and are swapped with removeView/addView. Clicks, the 3-second timer and
 * resetAnswerState drive the quiz state, with the head of the question list as the current
 * question. A correct password or a passed quiz stops the service, and onDestroy then releases
 * text-to-speech.
 */
package com.xq.shoujisuo.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.PasswordWindowManager;
import com.xq.shoujisuo.utils.QuestionParser;
import com.xq.shoujisuo.utils.VolumeUtil;

import com.xq.shoujisuo.aop.SingleClick;
import app.bean.TopicBean;
import app.bean.SetQuestionBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 程序后台 服务
 *
 */
public class LockAppService extends Service implements View.OnClickListener {

    private AppCompatButton continueButton; // 答题页面继续按钮
    private AppCompatTextView jumpPromptText; // 提示文本

    // 3 秒倒计时
    private CountDownTimer countdownTimer = new CountDownTimer(3000L, 1000L) {
        // Converts the remaining time to a whole-second countdown: for a value just under 3000 ms,
        // e.g. 2995, the integer division gives 2, and adding 1 shows 3, then 2, then 1 on later
        // ticks.
        @Override
        public void onTick(long millisUntilFinished) {
            // 显示剩余秒数
            jumpPromptText.setText((millisUntilFinished / 1000 + 1) + getString(R.string.automatically_jump_after_seconds));
        }

        // goToNextQuestion re-enables the continue button at its end, so the disabled state lasts
        // only for this call.
        @Override
        public void onFinish() {
            // 倒计时结束时执行的操作
            continueButton.setEnabled(false); // 设置为不可点击

            // 进入下一题或显示答题结果
            goToNextQuestion();
        }
    };
    /**
     * Taken from the service context in setupViews and used to add and remove all three overlay
     * views.
     */
    private WindowManager windowManager;
    /**
     * Stays null until the first start command, and onStartCommand uses that to decide whether the
     * views still need to be built.
     */
    private View floatingView;
    /**
     * The quiz and result views are inflated only when quiz unlock was enabled at setup, and
     * otherwise stay null.
     */
    private View answerUnlockView;
    private View resultView;
    /**
     * One instance is passed to addView for the lock, quiz and result windows, so all three get
     * the same type, flags, size and position.
     */
    private WindowManager.LayoutParams floatingLayoutParams;
    private AppCompatImageView floatingPlayVoice;
    private Gson gson; // 数据类型转换工具

    private AppCompatButton floatingAnswerUnlockButton; // 问答解锁按钮
    private AppCompatButton floatingUnlockButton; // 密码解锁按钮
    private AppCompatTextView floatingText; // 超时提示文本
    private TitleBar titleBar;
    private AppCompatTextView questionNumberText; // 当前题目序号
    private AppCompatTextView tipsText; // 需答对几道题
    private AppCompatTextView topicText; // 顯示題目文本
    private AppCompatButton answerButtonFirst; // 第一个答案问答按钮
    private AppCompatButton answerButtonSecond; // 第二个答案问答按钮
    private AppCompatButton answerButtonThird; // 第三个答案问答按钮
    private LinearLayout resultBottomBg;
    private LinearLayout resultTopBg;
    private AppCompatTextView resultTitleText; // 答题成功文本
    private AppCompatImageView resultPlayVoice; // 语音提示
    private AppCompatTextView resultSubtitleText; // 答题成功副标题文本
    private AppCompatImageView resultImage; // 答题结果图片
    private AppCompatButton resultBackButton; // 答题结果页面返回按钮
    private AppCompatButton resultContinueButton; // 继续答题/开始玩耍按钮
    private TextToSpeech tts; // 文字转语音

    private RelativeLayout floatingTopBg;
    private PasswordWindowManager passwordWindowManager; // 密码输入框窗口管理器


    private int requiredCorrectCount; // 需要答对的题目数量
    private int totalQuestionCount; // 题目总数
    /**
     * Holds the remaining questions, with element 0 as the one on screen. Advancing removes
     * element 0, so a size of 1 marks the last question.
     */
    private List<TopicBean> questions;
    /**
     * The 1-based number shown for the next question. showNextQuestion displays it and then
     * increments it.
     */
    private int questionIndex = 1; // 题目序号
    private int correctCount; // 正确答题数量
    private boolean horizontalScreen = false; // 是否是横屏
    private boolean hintEnabled = true; // 是否显示正确答案提示
    /**
     * Set true only when loadQuestions succeeds. It controls whether the lock view's quiz button
     * opens the quiz and whether the result view's continue button retries it.
     */
    private boolean answerUnlockEnabled = false; // 是否可以问答解锁
    /**
     * The result view's voice and continue buttons check this flag to choose between the success
     * and failure behaviour.
     */
    private boolean answerCorrect; // 答案正确
    /**
     * Read from the cache in initFloatingView. An empty value shows the generic tip on the lock
     * view and makes the success subtitle fall back to "15分钟".
     */
    private String timeOutNow;
    private final LockAppService.LocalBinder binder = new LockAppService.LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Hands out the LocalBinder, so a client bound in the same process can call getService and
        // reach this running instance.
        return binder;
    }

    public class LocalBinder extends Binder {
        public LockAppService getService() {
            return LockAppService.this;
        }
    }

    // 公共启动服务方法
    public static void start(Context context) {
        // Uses startService, so each call lands in onStartCommand, which builds the windows only
        // on the first call.
        Intent intent = new Intent(context, LockAppService.class);
        context.startService(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i("LockAppService", "倒计时时间到锁定屏幕服务 启动");
            // The first start command builds the lock window, and the quiz and result windows when
            // enabled. A repeated start (another countdown end, the boot restore) adds no second
            // lock window over the first.
            if (floatingView == null) setupViews();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stops and shuts down the speech engine and nulls it. Every speak call in this class
        // checks tts for null, so later clicks speak nothing.
        super.onDestroy();
        Log.i("LockAppService", "倒计时时间到锁定屏幕服务 关闭");
        if (tts != null) {
            tts.stop(); // 停止当前正在朗读的句子
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * The order of these steps matters. windowManager must be set before checkOrientation and
     * setupFloatingLayoutParams use it. initFloatingView must come before
     * setupFloatingLayoutParams, because that method ends by adding floatingView. Likewise
     * adjustFloatingBottom needs floatingTopBg from initFloatingView.
     */
    private void setupViews() {
        // 使用服务的 Context 获取 WindowManager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);

        //  初始化窗口
        // 初始化倒计时超时鎖定視圖
        initFloatingView(inflater);
        // 检查横屏
        checkOrientation();
        // 设置悬浮窗口长宽数据
        setupFloatingLayoutParams();
        // 创建一个密码输入框窗口管理器实例
        initPasswordWindow();

        // 开启问答解锁
        if (CacheToolsUtil.getInstance().getBoolean("whetherToEnableAnswerUnlock",false)){
            // 初始化答案解锁视图
            initAnswerUnlockView(inflater);
            // 初始化答案解锁结果视图
            initResultView(inflater);
            // 加载设置主题
            gson = new Gson(); // 数据类型转换工具
            // Must run before loadQuestions, because it fills totalQuestionCount. That field
            // starts at 0, and a count of 0 sends loadQuestions down its invalid branch.
            loadThemeSettings();
            // Gives loadQuestions a list to clear on this first call.
            questions = new ArrayList<>();
            // The cached "difInt" (default 0) is the grade index, used to pick a file from
            // Constant.GRADE_FILES.
            loadQuestions(totalQuestionCount, CacheToolsUtil.getInstance().getInt("difInt", 0)); // 加载此刻题目
        }else {
            // 不开启问答解锁时隐藏答题解锁按钮
            floatingAnswerUnlockButton.setVisibility(View.GONE);
        }

        // 调整底部大小
        adjustFloatingBottom();
        // 初始化文本转语音
        initTextToSpeech();
        // When "playSoundFlag" is on (default true), the media volume is first set from
        // "countdownHintVolume" (default 50). The prompt is then posted 500 ms later, which gives
        // the text-to-speech engine, created just above and set up asynchronously, time before
        // speakTips runs.
        if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true) == true) {
            VolumeUtil.setMediaVolumeToHundred(this, CacheToolsUtil.getInstance().getInt("countdownHintVolume", 50));
            new Handler().postDelayed(() -> speakTips(), 500);
        }
    }

    /**
     * 检查屏幕方向
     */
    private void checkOrientation() {
        // Any rotation other than ROTATION_0 (90, 180 or 270) counts as landscape. Only that case
        // writes the cached flag, so a portrait start leaves whatever "horizontalScreen" value the
        // cache already holds.
        int orientation = windowManager.getDefaultDisplay().getOrientation();
        if (orientation == Surface.ROTATION_0) {
            Log.i("screenOrient", " 竖屏");
        } else {
            Log.i("screenOrient", " 横屏");
            horizontalScreen = true;
            CacheToolsUtil.getInstance().putBoolean("horizontalScreen", horizontalScreen);
        }
    }

    /**
     * 加载主题设定
     */
    private void loadThemeSettings() {
        // Builds a one-element list from SetQuestionBean(5, 5, true) and serializes it to JSON as
        // the fallback when the cache has no "themeSetting". Only element 0 of the parsed list is
        // read. For example, a stored entry with correctNum 3 and answerNum 5 sets the tip to
        // "需答对3题，共5题", and five questions are loaded.
        List<SetQuestionBean> themeSettingList;
        themeSettingList = new ArrayList<>();
        themeSettingList.add(new SetQuestionBean(5, 5, true));
        String cachedThemeSetting = gson.toJson(themeSettingList);

        String themeSettingJson = CacheToolsUtil.getInstance().getString("themeSetting", cachedThemeSetting);
        if (themeSettingJson != null) {
            Type mListType = new TypeToken<List<SetQuestionBean>>() {
            }.getType();
            // The TypeToken supplies the full generic List type, which Gson needs to build
            // SetQuestionBean elements, because erasure removes it at run time.
            List<SetQuestionBean> themeSettings = gson.fromJson(themeSettingJson, mListType);
            requiredCorrectCount = themeSettings.get(0).getCorrectNum();
            totalQuestionCount = themeSettings.get(0).getAnswerNum();
            hintEnabled = themeSettings.get(0).isShowAnswer();
            if (themeSettings.size() != 0) {
                tipsText.setText("需答对" + requiredCorrectCount + "题，共" + totalQuestionCount + "题");
            }
        }
    }

    /**
     * 加载问题列表
     */
    private void loadQuestions(int mAnswerNum, int mGrade) {
        // On a valid grade index and a positive count, this replaces the list with that many
        // random topics and shows the first one. It also marks quiz unlock available and styles
        // both the lock-view quiz button and the result continue button as active. In the invalid
        // case or on any exception, quiz unlock is turned off and both buttons show topic_tips in
        // black. For example, grade 0 with a count of 5 loads five topics, while a count of 0 goes
        // to the invalid branch.
        questions.clear(); // 清空之前的题目
        try {
            if (mGrade < Constant.GRADES.size() && mAnswerNum > 0) {
                // The field is reassigned to the returned list, so the clear above affects only
                // the previous list object.
                questions = QuestionParser.loadRandomTopics(this, Constant.GRADE_FILES.get(mGrade), mAnswerNum);
                // Reads element 0 and its first three options, so an empty result or fewer than
                // three options throws here and is handled by the catch below.
                showNextQuestion();
                answerUnlockEnabled = true;
                floatingAnswerUnlockButton.setBackgroundResource(R.drawable.pro_setting_btn_bg);
                floatingAnswerUnlockButton.setText(R.string.answer_unlock);
                floatingAnswerUnlockButton.setTextColor(Color.WHITE);
                resultContinueButton.setBackgroundResource(R.drawable.pro_setting_btn_bg);
                resultContinueButton.setText(R.string.continue_to_answer);
                resultContinueButton.setTextColor(Color.WHITE);
            } else {
                Log.i("onFail", "请求题目无效！");
                answerUnlockEnabled = false;
                floatingAnswerUnlockButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                floatingAnswerUnlockButton.setText(R.string.topic_tips);
                floatingAnswerUnlockButton.setTextColor(Color.BLACK);
                resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                resultContinueButton.setText(R.string.topic_tips);
                resultContinueButton.setTextColor(Color.BLACK);
            }
        } catch (Exception exception) {
            Log.i("onFail", " " + exception.getMessage());
            answerUnlockEnabled = false;
            floatingAnswerUnlockButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            floatingAnswerUnlockButton.setText(R.string.topic_tips);
            floatingAnswerUnlockButton.setTextColor(Color.BLACK);
            resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            resultContinueButton.setText(R.string.topic_tips);
            resultContinueButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * 展示下一題
     */
    private void showNextQuestion() {
        // Fills the quiz view from element 0, placing options 0 to 2 on the three buttons. When
        // only one question remains, the continue button gets the finish label. The index is
        // displayed and then incremented: the first call shows "1" and leaves 2.
        if (questions.size() == 1) {
            continueButton.setText(R.string.change_password_finish);
        }
        questionNumberText.setText(questionIndex + "");
        topicText.setText(questions.get(0).getTopic());
        answerButtonFirst.setText((questions.get(0).getOptionsList().get(0)));
        answerButtonSecond.setText((questions.get(0).getOptionsList().get(1)));
        answerButtonThird.setText((questions.get(0).getOptionsList().get(2)));
        questionIndex++;
    }

    /**
     * 进入下一题，最后一题时显示答题结果
     */
    private void goToNextQuestion() {
        // Cancelling first stops a pending onFinish from advancing a second time after a manual
        // continue click. On the last question, the quiz passes when correctCount >=
        // requiredCorrectCount. For example, 3 correct with 3 required passes, and 2 correct
        // fails.
        countdownTimer.cancel(); // 取消倒计时 计时
        if (questions.size() == 1) {
            if (correctCount >= requiredCorrectCount) {
                answerCorrect = true;
                resultTitleText.setText(R.string.answer_unlocked_successfully);
                resultTitleText.setTextColor(getColor(R.color.common_floating_text_color));
                // An "actionAfterTheAnswerIsCompleted" value of 1 shows the unlocked text. Any
                // other value shows the play-time text built from timeOutNow.
                if (CacheToolsUtil.getInstance().getInt("actionAfterTheAnswerIsCompleted", 0) == 1) {
                    resultSubtitleText.setText(getString(R.string.answer_unlocked_succeed_st));
                } else {
                    resultSubtitleText.setText(getString(R.string.play_time_timer_start_st) + "\n"  + (timeOutNow.equals("") ? "15分钟" : timeOutNow) +  getString(R.string.play_time_timer_start_end));
                }
                resultImage.setImageResource(R.mipmap.success_icon);
                resultBackButton.setVisibility(View.GONE);
                resultContinueButton.setText(R.string.start_playing);
                if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true) == true) {
                    if (tts != null) {
                        tts.speak(getString(R.string.answer_unlocked_succeed), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
                    }
                }
            } else {
                resultTitleText.setText(R.string.failed_to_unlock_the_answer);
                resultTitleText.setTextColor(Color.RED);
                resultSubtitleText.setText(getString(R.string.please_answer_the_question_carefully));
                resultImage.setImageResource(R.mipmap.fail_icon);
                resultBackButton.setVisibility(View.VISIBLE);
                resultBackButton.setText(R.string.comeBack);
                resultContinueButton.setText(R.string.topic_tips);
                resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                resultContinueButton.setTextColor(Color.BLACK);
                answerUnlockEnabled = false;
                // resetAnswerState reloads questions. If that load succeeds, it sets
                // answerUnlockEnabled back to true and restyles resultContinueButton to
                // continue_to_answer, overriding the topic_tips styling set just above.
                resetAnswerState();
                // Set after the reset, because resetAnswerState sets answerCorrect to true.
                answerCorrect = false;
                if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true) == true) {
                    if (tts != null) {
                        tts.speak(getString(R.string.answer_unlocked_fall), TextToSpeech.QUEUE_ADD, null, "failure");
                    }
                }
            }
            // Replaces the quiz window with the result window, reusing the shared layout params.
            windowManager.removeView(answerUnlockView);
            windowManager.addView(resultView, floatingLayoutParams);
        } else {
            // Drops the answered question, restores the three option buttons to their neutral,
            // clickable state, clears the countdown text and hides continue before showing the new
            // head of the list.
            questions.remove(0);
            answerButtonFirst.setBackgroundResource(R.drawable.time_out_unlock_btn);
            answerButtonSecond.setBackgroundResource(R.drawable.time_out_unlock_btn);
            answerButtonThird.setBackgroundResource(R.drawable.time_out_unlock_btn);
            answerButtonFirst.setEnabled(true);
            answerButtonSecond.setEnabled(true);
            answerButtonThird.setEnabled(true);
            jumpPromptText.setText("");
            continueButton.setVisibility(View.GONE);
            showNextQuestion();
        }
        // Re-enables continue on both paths, undoing the disable done in onFinish.
        continueButton.setEnabled(true);
    }

    /**
     * 初始化答案解锁结果视图
     */
    private void initResultView(LayoutInflater inflater) {
        // The view is inflated without a parent. Its sizes are set by adjustResultLayout, and it
        // is shown later through addView with the shared params.
        resultView = inflater.inflate(R.layout.answer_unlock_result_activity, null);
        resultBottomBg = resultView.findViewById(R.id.ll_result_bottom_bg);
        resultTopBg = resultView.findViewById(R.id.rl_result_top_bg);
        resultTitleText = resultView.findViewById(R.id.tv_result_title);
        resultPlayVoice = resultView.findViewById(R.id.iv_result_play_voice);
        resultSubtitleText = resultView.findViewById(R.id.tv_floating_subtitle);
        resultImage = resultView.findViewById(R.id.iv_result_image);
        resultBackButton = resultView.findViewById(R.id.btn_answer_result_back);
        resultContinueButton = resultView.findViewById(R.id.btn_answer_continue);

        resultPlayVoice.setOnClickListener(this);
        resultBackButton.setOnClickListener(this);
        resultContinueButton.setOnClickListener(this);

        adjustResultLayout(); // 调整成功布局
    }

    /**
     * 调整成功布局
     */
    private void adjustResultLayout() {
        // Measures the top background with no constraints and uses its natural height as the width
        // of both backgrounds, which makes the top one square. For example, a measured height of
        // 400 px gives a top width of 400, and a bottom of 400 wide by (int)(400 × 1.05) = 420
        // high.
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        resultTopBg.measure(measureSpecWidth, measureSpecHeight);
        int newHeight = resultTopBg.getMeasuredHeight();

        ViewGroup.LayoutParams topParams = resultTopBg.getLayoutParams();
        topParams.width = newHeight; // 设置为新的宽度
        resultTopBg.setLayoutParams(topParams);

        ViewGroup.LayoutParams bottomParams = resultBottomBg.getLayoutParams();

        bottomParams.width = newHeight; // 设置为新的宽度

        bottomParams.height = (int) (newHeight * 1.05); // 设置为新的高度
        // 重新设置布局参数
        resultBottomBg.setLayoutParams(bottomParams);
    }

    /**
     * 初始化问答解锁视图
     */
    private void initAnswerUnlockView(LayoutInflater inflater) {
        // Wires the three answer buttons and continue to onClick. The title bar's left action
        // leaves the quiz without finishing it.
        answerUnlockView = inflater.inflate(R.layout.answer_unlock_activity, null);
        titleBar = answerUnlockView.findViewById(R.id.tb_answer_unlock_title);
        questionNumberText = answerUnlockView.findViewById(R.id.tv_answer_unlock_question_number);
        tipsText = answerUnlockView.findViewById(R.id.tv_answer_unlock_tips_text);
        topicText = answerUnlockView.findViewById(R.id.tv_answer_unlock_topic);
        jumpPromptText = answerUnlockView.findViewById(R.id.tv_jump_prompt);
        answerButtonFirst = answerUnlockView.findViewById(R.id.btn_answer_unlock_st);
        answerButtonSecond = answerUnlockView.findViewById(R.id.btn_answer_unlock_nd);
        answerButtonThird = answerUnlockView.findViewById(R.id.btn_answer_unlock_rd);
        continueButton = answerUnlockView.findViewById(R.id.btn_continue);

        answerButtonFirst.setOnClickListener(this);
        answerButtonSecond.setOnClickListener(this);
        answerButtonThird.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                // The timer is cancelled before the quiz view is removed, so onFinish cannot run
                // goToNextQuestion against a detached window. resetAnswerState then loads a fresh
                // set of questions for the next attempt.
                countdownTimer.cancel();
                windowManager.removeView(answerUnlockView);
                showFloatingView();
                resetAnswerState();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
    }

    /**
     * 重置答题状态
     */
    private void resetAnswerState() {
        // questionIndex must be reset before loadQuestions, because loadQuestions calls
        // showNextQuestion, which displays the index and increments it. The "下一题" text restores
        // the label that showNextQuestion changes on the last question. Callers that record a
        // failure set answerCorrect to false after this call.
        answerCorrect = true;
        questionIndex = 1;
        correctCount = 0;
        continueButton.setVisibility(View.GONE);
        continueButton.setText("下一题");
        loadQuestions(totalQuestionCount, CacheToolsUtil.getInstance().getInt("difInt", 0));
        answerButtonFirst.setBackgroundResource(R.drawable.time_out_unlock_btn);
        answerButtonSecond.setBackgroundResource(R.drawable.time_out_unlock_btn);
        answerButtonThird.setBackgroundResource(R.drawable.time_out_unlock_btn);
        answerButtonFirst.setEnabled(true);
        answerButtonSecond.setEnabled(true);
        answerButtonThird.setEnabled(true);
        jumpPromptText.setText("");
    }

    /**
     * 初始化文本转语音
     */
    private void initTextToSpeech() {
        // The engine is created once with the application context. Its readiness is reported
        // through onTtsInitialized.
        if (tts == null) { // 如果tts为null才进行初始化
            tts = new TextToSpeech(getApplicationContext(), status -> onTtsInitialized(status));
        }
    }

    /**
     * 文本转语音初始化回调
     *
     * @param status 状态码
     */
    private void onTtsInitialized(int status) {
        // A language result other than LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, such as missing
        // data or an unsupported language, is only logged. A non-success status does nothing.
        if (status == TextToSpeech.SUCCESS) {
            // 设置朗读语言
            if (tts != null) {
                int result = tts.setLanguage(Locale.getDefault());
                if ((result != TextToSpeech.LANG_COUNTRY_AVAILABLE) && (result != TextToSpeech.LANG_AVAILABLE)) {
                    Log.i("CountdownLock", "倒计时锁定界面 - TTS语音初始化失败");
                }
            }

        }
    }

    /**
     * QUEUE_ADD appends the prompt after any utterance already queued instead of interrupting it.
     */
    private void speakTips() {
        if (tts != null) {
            tts.speak(getString(R.string.tips_sound), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
        }
    }

    /**
     * 初始化密码输入框窗口管理器
     */
    private void initPasswordWindow() {
        // 创建一个密码输入框窗口管理器实例
        passwordWindowManager = new PasswordWindowManager(this, new PasswordWindowManager.PasswordCallback() {
            // Clears the cached "openTheTemporarilyUnlock" flag, hides the password window and
            // stops this service, which leads to onDestroy.
            @Override
            public void onPasswordSuccess() {
                CacheToolsUtil.getInstance().putBoolean("openTheTemporarilyUnlock", false);
                passwordWindowManager.hidePasswordWindow();
                stopSelf();
            }

            @Override
            public void onCancelClicked() {
                // The lock view was removed before the password window opened, so cancelling adds
                // it back.
                passwordWindowManager.hidePasswordWindow();
                showFloatingView();
            }
        });
    }

    /**
     * 调整底部布局的高度
     */
    private void adjustFloatingBottom() {
        // Sets the bottom background's height to the natural height of the top background,
        // measured with no constraints before the view is attached. For example, a measured height
        // of 600 px gives a bottom height of 600.
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        floatingTopBg.measure(measureSpecWidth, measureSpecHeight);
        int newHeight = floatingTopBg.getMeasuredHeight();

        LinearLayout bottomFrameLayout = floatingView.findViewById(R.id.ll_floating_bottom_bg);
        ViewGroup.LayoutParams layoutParams = bottomFrameLayout.getLayoutParams();
        layoutParams.height = newHeight;
        bottomFrameLayout.setLayoutParams(layoutParams);
    }

    /**
     * 初始化倒计时超时鎖定視圖窗口
     */
    private void initFloatingView(LayoutInflater inflater) {
        // Reads timeOutNow here. goToNextQuestion reuses it for the success subtitle.
        floatingView = inflater.inflate(R.layout.floating_time_out_activity, null);
        floatingTopBg = floatingView.findViewById(R.id.rl_floating_top_bg);
        floatingText = floatingView.findViewById(R.id.tv_floating_text);
        floatingPlayVoice = floatingView.findViewById(R.id.iv_floating_play_voice);
        floatingAnswerUnlockButton = floatingView.findViewById(R.id.btn_floating_answer_unlock);
        floatingUnlockButton = floatingView.findViewById(R.id.btn_floating_unlock);

        timeOutNow = CacheToolsUtil.getInstance().getString("timeOutNow","");
        if ("".equals(timeOutNow)) {
            floatingText.setText(getString(R.string.tips_sound));
        }else {
            floatingText.setText(getString(R.string.timeout_tips_text_st) + timeOutNow + getString(R.string.timeout_tips_text_nd));
        }

        floatingPlayVoice.setOnClickListener(this);
        floatingAnswerUnlockButton.setOnClickListener(this);
        floatingUnlockButton.setOnClickListener(this);
    }

    /**
     * 设置悬浮窗口长宽数据
     */
    private void setupFloatingLayoutParams() {
        // From API 26, app overlays must use TYPE_APPLICATION_OVERLAY, so older versions use
        // TYPE_PHONE instead. Both need the overlay permission. FLAG_NOT_FOCUSABLE keeps key input
        // away from this window, while touches still reach its buttons.
        if (floatingLayoutParams == null) {
            floatingLayoutParams = new WindowManager.LayoutParams();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        floatingLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        Display display = windowManager.getDefaultDisplay(); // 獲取默認顯示
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics); // 獲取屏幕尺寸
        int screenWidth = displayMetrics.widthPixels; // 獲取屏幕寬度
        int screenHeight = displayMetrics.heightPixels; // 獲取屏幕高度
        // 窗口始終按豎屏方向設置寬高
        int windowWidth = Math.min(screenWidth, screenHeight);
        int windowHeight = Math.max(screenWidth, screenHeight);
        // For example, real metrics of 2400 × 1080 read in landscape give a window 1080 wide and
        // 2400 high.
        floatingLayoutParams.width = windowWidth;
        floatingLayoutParams.height = windowHeight;

        floatingLayoutParams.gravity = Gravity.TOP | Gravity.START;
        floatingLayoutParams.x = 0;
        floatingLayoutParams.y = 0;
        floatingLayoutParams.format = PixelFormat.TRANSLUCENT; // 使窗口背景透明

        // 设置悬浮窗口长宽数据 并且显示窗口
        showFloatingView();
    }

    /**
     * 显示倒计时锁屏视图窗口
     */
    private void showFloatingView() {
        // Adding a view that is already attached makes WindowManager throw, so repeated calls from
        // cancel, back or title-bar handlers return here.
        if (floatingView != null && floatingView.isAttachedToWindow()) {
            return; // 窗口已经显示，无需重复显示
        }
        windowManager.addView(floatingView, floatingLayoutParams);
    }


    /**
     * 点击事件，@SingleClick 防止快速重复点击
     *
     * @param view 被点击的view
     */
    @SingleClick
    @Override
    public void onClick(View view) {

        // 按下图标播放超时提示语音
        if (view.getId() == R.id.iv_floating_play_voice) {
            if (tts != null) {
                // 按设置的提示音量播放语音
                VolumeUtil.setMediaVolumeToHundred(this, CacheToolsUtil.getInstance().getInt("countdownHintVolume", 50));
                tts.speak(getString(R.string.tips_sound), TextToSpeech.QUEUE_ADD, null, "countdownTimeUp");
            }
            // 点击回答问题页面
        } else if (view.getId() == R.id.btn_floating_answer_unlock) {
            // Opens the quiz only after a successful question load. The branch below writes a
            // default one-element themeSetting list to the cache, and then the lock window is
            // swapped for the quiz window.
            if (answerUnlockEnabled) {
                String themeSettings = CacheToolsUtil.getInstance().getString("themeSetting");
                if (themeSettings == "") {
                    List<SetQuestionBean> newThemeSettings = new ArrayList<>();
                    Gson gson = new Gson();
                    newThemeSettings.add(new SetQuestionBean(5, 5, true));
                    String json = gson.toJson(newThemeSettings);
                    CacheToolsUtil.getInstance().putString("themeSetting", json);
                }
                windowManager.removeView(floatingView);
                windowManager.addView(answerUnlockView, floatingLayoutParams);

            }// 打开临时锁定输入框
        } else if (view.getId() == R.id.btn_floating_unlock) {
            // Removes the lock view first. The password callbacks either stop the service or add
            // the lock view back.
            windowManager.removeView(floatingView);
            passwordWindowManager.showPasswordWindow(windowManager);
            // 回答题目后的选择题目一
        } else if (view.getId() == R.id.btn_answer_unlock_st) {
            // The chosen button's text is compared with the correct answer, and only a match adds
            // to correctCount. onAnswerChosen then disables all three buttons, so each question
            // counts one choice at most.
            if (answerButtonFirst.getText().equals(questions.get(0).getCorrectAnswer())) {
                answerButtonFirst.setBackgroundResource(R.mipmap.yes_icon);
                correctCount++;
            } else {
                answerButtonFirst.setBackgroundResource(R.mipmap.no_icon);
            }
            onAnswerChosen();
            // 回答题目后的选择题目二
        } else if (view.getId() == R.id.btn_answer_unlock_nd) {
            if (answerButtonSecond.getText().equals(questions.get(0).getCorrectAnswer())) {
                answerButtonSecond.setBackgroundResource(R.mipmap.yes_icon);
                correctCount++;
            } else {
                answerButtonSecond.setBackgroundResource(R.mipmap.no_icon);
            }
            onAnswerChosen();
            // 回答题目后的选择题目三
        } else if (view.getId() == R.id.btn_answer_unlock_rd) {
            if (answerButtonThird.getText().equals(questions.get(0).getCorrectAnswer())) {
                answerButtonThird.setBackgroundResource(R.mipmap.yes_icon);
                correctCount++;
            } else {
                answerButtonThird.setBackgroundResource(R.mipmap.no_icon);
            }
            onAnswerChosen();
            // 点击继续按钮
        } else if (view.getId() == R.id.btn_continue) {
            // A manual advance. goToNextQuestion cancels the running 3-second timer.
            goToNextQuestion();
            // 结果界面播放语音
        } else if (view.getId() == R.id.iv_result_play_voice) {
            if (tts != null) {
                if (answerCorrect) {
                    tts.speak(getString(R.string.answer_unlocked_succeed), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
                } else {
                    tts.speak(getString(R.string.answer_unlocked_fall), TextToSpeech.QUEUE_ADD, null, "failure");
                }
            }
            // 结果界面的返回按钮，回到倒计时锁屏窗口
        } else if (view.getId() == R.id.btn_answer_result_back) {
            // The quiz was already reset and reloaded in goToNextQuestion's failure branch, so
            // reopening it later starts a new attempt.
            windowManager.removeView(resultView);
            showFloatingView();
            // 结果界面的继续按钮
        } else if (view.getId() == R.id.btn_answer_continue) {
            // After a pass, "actionAfterTheAnswerIsCompleted" of 0 launches HomeActivity with
            // "restartCountdown". The launch needs FLAG_ACTIVITY_NEW_TASK because it starts from a
            // service context. When "enableAdvancedMode" is on, the launch is also kept out of
            // recents. The static AppActivity.showSplash is set to false before the launch.
            if (answerCorrect) {
                windowManager.removeView(resultView);
                // 0 restarts the countdown in HomeActivity. Any other value ends the temporary
                // lock, as the password does, and the service stops.
                if (CacheToolsUtil.getInstance().getInt("actionAfterTheAnswerIsCompleted", 0) == 0) {
                    // 重新激活activity 启动倒计时界面
                    Intent appIntent = new Intent(getApplicationContext(), HomeActivity.class);
                    appIntent.putExtra("restartCountdown", true);
                    if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false) == true) {
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    }
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppActivity.showSplash = false;
                    startActivity(appIntent);
                } else {
                    CacheToolsUtil.getInstance().putBoolean("openTheTemporarilyUnlock", false);
                }
                Log.i("LockAppService", " 回答完成后的操作 - 0为启动倒计时 1为解锁手机 " + CacheToolsUtil.getInstance().getInt("actionAfterTheAnswerIsCompleted", 0));
                // 关闭倒计时服务
                Intent serviceIntent = new Intent(getApplicationContext(), LockAppService.class);
                // Stopping the service by its own class ends this instance and runs onDestroy.
                stopService(serviceIntent);
            } else {
                // After a failure, a retry opens the quiz again only if the reload done by
                // resetAnswerState succeeded.
                if (answerUnlockEnabled) {
                    windowManager.removeView(resultView);
                    windowManager.addView(answerUnlockView, floatingLayoutParams);
                }
            }
        }
    }

    /**
     * 选择答案后：启动倒计时，显示继续按钮，按设置标出正确答案并禁用选项
     */
    private void onAnswerChosen() {
        // Starts the 3-second auto-advance and shows continue, so either one leads to
        // goToNextQuestion. With hints on, the correct button is also marked. Disabling all three
        // options stops a second tap from adding to correctCount for the same question.
        countdownTimer.start();
        continueButton.setVisibility(View.VISIBLE);
        if (hintEnabled) {
            if (answerButtonFirst.getText().equals(questions.get(0).getCorrectAnswer())) {
                answerButtonFirst.setBackgroundResource(R.mipmap.yes_icon);
            }
            if (answerButtonSecond.getText().equals(questions.get(0).getCorrectAnswer())) {
                answerButtonSecond.setBackgroundResource(R.mipmap.yes_icon);
            }
            if (answerButtonThird.getText().equals(questions.get(0).getCorrectAnswer())) {
                answerButtonThird.setBackgroundResource(R.mipmap.yes_icon);
            }
        }
        answerButtonFirst.setEnabled(false);
        answerButtonSecond.setEnabled(false);
        answerButtonThird.setEnabled(false);
    }


}
