/*
 * Runs as a foreground service that covers the screen with a full-screen overlay once a countdown
 * has run out, and offers two ways out: a password window or, when enabled in the cache, a
 * multiple-choice quiz. onStartCommand checks overlay permission, then showFloatingWindow inflates
 * the lock view (plus the quiz and result views if the quiz is on) and attaches the lock view. All
 * three views share one WindowManager.LayoutParams and are swapped by removing one and adding
 * another. Every click goes through onClick, which debounces via SingleClickAspect state before
 * handleClick dispatches by view id. Passing the quiz or entering the password ends in stopping
 * the service, whose onDestroy detaches the views and shuts down TTS.
 */
package com.xq.shoujisuo.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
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
import androidx.core.app.NotificationCompat;

import com.xq.shoujisuo.aop.SingleClick;
import app.bean.SetQuestionBean;
import app.bean.TopicBean;
import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.aop.SingleClickAspect;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.PasswordWindowManager;
import com.xq.shoujisuo.utils.QuestionParser;
import com.xq.shoujisuo.utils.VolumeUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

import timber.log.Timber;

/**
 * 临时锁屏与锁定服务
 */
public class TemporaryLockingService extends Service implements View.OnClickListener {

    private static final String TAG = "TemporaryLockingService";
    /**
     * Used both when creating the channel and when building the notification, so the foreground
     * notification lands in the channel created here.
     */
    private static final String CHANNEL_ID = "temporary_locking";
    private static final int NOTIFICATION_ID = 1002;

    /**
     * 1-based number shown for the current question; showQuestion displays it and then increments
     * it, so after question n is shown it holds n+1.
     */
    private int questionIndex = 1;
    /**
     * Pass threshold: the quiz succeeds when correctCount >= requiredCorrect, so a value of 0
     * passes whatever is answered, and a value above totalQuestions (e.g. 6 of 5) can never pass.
     */
    private int requiredCorrect;
    /**
     * Question count handed to loadQuestions; it stays 0 when the quiz is disabled, because
     * loadThemeSettings is then never called.
     */
    private int totalQuestions;
    private int correctCount;
    /**
     * Outcome of the last finished quiz, read by the result view's voice button and continue
     * button.
     */
    private boolean unlockSucceeded;
    /**
     * Remaining questions; element 0 is always the one on screen and is removed when moving on, so
     * size 1 means the last question is showing.
     */
    private List<TopicBean> questions;
    private AppCompatTextView questionNumberText;
    private AppCompatTextView tipsText;
    private AppCompatTextView topicText;
    private AppCompatTextView jumpPromptText;
    private AppCompatButton answerButtonFirst;
    private AppCompatButton answerButtonSecond;
    private AppCompatButton answerButtonThird;
    private AppCompatButton continueButton;
    private Gson gson;
    private boolean horizontalScreen = false;
    /**
     * When true, onAnswerChecked also marks the correct option after a wrong pick.
     */
    private boolean revealAnswers = true;
    /**
     * True only after loadQuestions has shown a question; it gates entering the quiz from the lock
     * view and retrying from the result view.
     */
    private boolean answerAvailable = false;

    private WindowManager windowManager;
    /**
     * One instance shared by the lock, quiz and result views, so each is shown with the same
     * full-screen size and flags.
     */
    private WindowManager.LayoutParams layoutParams;
    private PasswordWindowManager passwordWindowManager;
    private View floatingView;
    private View answerUnlockView;
    private View answerResultView;
    private RelativeLayout floatingTopLayout;
    private LinearLayout resultTopLayout;
    private LinearLayout resultBottomLayout;
    private AppCompatTextView floatingText;
    private AppCompatImageView floatingPlayVoice;
    private AppCompatButton floatingAnswerUnlockButton;
    private AppCompatButton floatingUnlockButton;
    /**
     * Created once in initTts and shut down in onDestroy; every speak call in this class checks it
     * for null first.
     */
    private TextToSpeech tts;
    /**
     * Cached countdown text; when empty, the lock view shows the generic tip and the success
     * subtitle falls back to 15分钟.
     */
    private String timeOutText;

    // 答题结果页面的控件
    private AppCompatTextView resultTitle;
    private AppCompatImageView resultPlayVoice;
    private AppCompatTextView resultSubtitle;
    private AppCompatImageView resultImage;
    private AppCompatButton resultBackButton;
    private AppCompatButton resultContinueButton;

    // 标题控件
    private TitleBar titleBar;

    //标记服务是否已经完全初始化
    private boolean initialized = false;

    // 答题后自动跳题的倒计时
    private CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        // Adding 1 after integer division rounds the remaining time up, e.g. 2500 ms left shows 3
        // and 999 ms shows 1.
        @Override
        public void onTick(long millisUntilFinished) {
            // 用于每次计时间隔动作 显示自动跳题布局
            jumpPromptText.setText((millisUntilFinished / 1000 + 1) + getString(R.string.automatically_jump_after_seconds));
        }

        // Runs the same submit path as tapping continue; the button is disabled first and
        // onAnswerSubmitted enables it again at its end.
        @Override
        public void onFinish() {
            // 用于倒计时结束后的操作 自动执行提交答案操作
            continueButton.setEnabled(false);
            onAnswerSubmitted();
        }
    };

    // Binder 对象
    private final LocalBinder binder = new LocalBinder();

    /**
     * Uses the application context and, on API 26 and above, startForegroundService, which is
     * matched by startForeground in onCreate. A null context is ignored, and any exception from
     * the start call is logged rather than thrown.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, TemporaryLockingService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "启动 TemporaryLockingService 失败", e);
        }
    }

    /**
     * Returns LocalBinder so a caller bound in the same process can reach this instance.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    /**
     * startForeground is called here, straight after creation, because a service launched with
     * startForegroundService must promptly become foreground; below API 26 no notification is
     * posted.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            startForeground(NOTIFICATION_ID, buildNotification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "倒计时锁定屏幕服务 onDestroy");

        // 移除悬浮窗
        if (windowManager != null) {
            // windowManager is only set once showFloatingWindow has run; removeFloatingView skips
            // views that are not attached, so passing all three works whichever one is on screen.
            removeFloatingView(floatingView);
            removeFloatingView(answerUnlockView);
            removeFloatingView(answerResultView);
        }

        // 隐藏密码窗口
        if (passwordWindowManager != null) {
            // Covers the case where the service stops while the password window is up, e.g. right
            // after onPasswordSuccess.
            passwordWindowManager.hidePasswordWindow();
            passwordWindowManager = null;
        }

        // 停止 TextToSpeech
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * The initialized flag turns repeated start calls into no-ops, so the overlay is never built
     * or added twice in one service instance.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "倒计时时间到锁定屏幕服务启动");

        // 如果 service 已初始化，直接返回
        if (initialized) {
            Log.i(TAG, "服务已初始化，忽略重复 onStartCommand");
            return START_STICKY;
        }

        // 服务启动时先检查权限
        if (!Settings.canDrawOverlays(this)) {
            // The package: URI opens the overlay permission page for this app; the service then
            // stops, so it has to be started again after the user grants the permission.
            Intent grantIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            grantIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(grantIntent);
            stopSelf();
            return START_NOT_STICKY;
        }
        // 用于标记是否已经处理添加服务
        initialized = true;

        // 显示锁定悬浮窗
        showFloatingWindow();

        return START_STICKY;
    }

    /**
     * 创建通知通道
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "临时锁定服务",
                    // IMPORTANCE_LOW 不发出提示音
                    NotificationManager.IMPORTANCE_LOW
            );
            // If the manager is null the channel is not created.
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) nm.createNotificationChannel(channel);
        }
    }

    /**
     * 构建通知
     */
    private Notification buildNotification() {
        // Minimal notification required to keep the service in the foreground; it has no content
        // intent, so tapping it opens nothing.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("临时锁锁定服务正在运行")
                .setSmallIcon(R.mipmap.launcher_ic)
                .build();
    }

    /**
     * Hands the running service instance to code bound through onBind.
     */
    public class LocalBinder extends Binder {
        public TemporaryLockingService getService() {
            return TemporaryLockingService.this;
        }
    }

    /**
     * 时间到倒计时时间锁定屏幕UI显示
     */
    private void showFloatingWindow() {
        Log.i(TAG, "showFloatingWindow" + this.hashCode());
        // windowManager must be set before checkOrientation and initLayoutParams, which read the
        // display from it, and before initPasswordWindow, which receives it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // 倒计时到时间后的界面
        initFloatingView(layoutInflater);
        // 检测设备的旋转状态
        checkOrientation();
        // 倒计时悬浮窗口的规格参数处理
        initLayoutParams();
        // 初始化密码窗口管理器
        initPasswordWindow();
        // 如果开启了答题解锁界面与答题结果界面则执行下列操作
        if (CacheToolsUtil.getInstance().getBoolean("whetherToEnableAnswerUnlock",false)) {
            // 答题解锁界面
            initAnswerUnlockView(layoutInflater);
            // 答题结果界面
            initResultView(layoutInflater);

            // Order matters: gson must exist for loadThemeSettings, which sets totalQuestions
            // before loadQuestions reads it, and both views must already be inflated because
            // loadQuestions writes into their buttons and texts.
            gson = new Gson();
            // 主题Json读取
            loadThemeSettings();
            // 初始化题目列表
            questions = new ArrayList<>();
            // 随机加载题目列表
            loadQuestions(totalQuestions, CacheToolsUtil.getInstance().getInt("difInt", 0));
        } else {
            // 否则就隐藏答题解锁功能菜单栏
            floatingAnswerUnlockButton.setVisibility(View.GONE);
        }

        // 调整悬浮窗底部背景的高度
        adjustFloatingBottomHeight();

        // 初始化 TextToSpeech
        initTts();

        // 播放时间到提示语音
        if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true)) {
            // 按缓存中的提示音量设置媒体音量
            VolumeUtil.setMediaVolumeToHundred(TemporaryLockingService.this, CacheToolsUtil.getInstance().getInt("countdownHintVolume",50));
            // The 500 ms delay gives the asynchronous TTS initialisation started just above time
            // to finish before the first speak call.
            new Handler().postDelayed(this::speakTipSound, 500);
        }

    }

    /**
     * 初始化悬浮窗控件
     */
    private void initFloatingView(LayoutInflater layoutInflater) {
        // 获取到对应的布局信息
        floatingView = layoutInflater.inflate(R.layout.floating_time_out_activity, null);
        floatingTopLayout = floatingView.findViewById(R.id.rl_floating_top_bg);
        floatingText = floatingView.findViewById(R.id.tv_floating_text);
        floatingPlayVoice = floatingView.findViewById(R.id.iv_floating_play_voice);
        floatingAnswerUnlockButton = floatingView.findViewById(R.id.btn_floating_answer_unlock);
        floatingUnlockButton = floatingView.findViewById(R.id.btn_floating_unlock);

        // 设置悬浮窗的显示文本内容
        timeOutText = CacheToolsUtil.getInstance().getString("timeOutNow",
                "");
        // An empty cached value selects the generic tip; otherwise the cached time is placed
        // between the two string resources.
        if ("".equals(timeOutText)) {
            floatingText.setText(getString(R.string.tips_sound));
        } else {
            floatingText.setText(getString(R.string.timeout_tips_text_st) + timeOutText + getString(R.string.timeout_tips_text_nd));
        }

        // All three controls route to this service's onClick, which dispatches by view id in
        // handleClick.
        floatingPlayVoice.setOnClickListener(this);
        floatingAnswerUnlockButton.setOnClickListener(this);
        floatingUnlockButton.setOnClickListener(this);
    }

    /**
     * 初始化密码窗
     * 时间到时锁定服务密码锁定窗口
     */
    private void initPasswordWindow() {
        // The callbacks come from the password window: cancel re-adds the lock view (handleClick
        // removed it before showing the password window), and success clears the temporary-lock
        // flag and stops the service.
        passwordWindowManager = new PasswordWindowManager(this, windowManager, new PasswordWindowManager.PasswordCallback() {
            @Override
            public void onCancelClicked() {
                // 隐藏密码窗口
                passwordWindowManager.hidePasswordWindow();
                // 重新显示锁定结束悬浮窗
                addFloatingWindow();
            }

            @Override
            public void onPasswordSuccess() {
                // 密码正确，停止服务
                CacheToolsUtil.getInstance().putBoolean("openTheTemporarilyUnlock", false);
                // Stopping the service leads to onDestroy, which also hides the password window.
                TemporaryLockingService.this.stopSelf();
                Log.i(TAG, "密码正确 关闭临时锁与服务");
            }
        });
    }

    /**
     * 初始化悬浮窗控制规格
     */
    private void initLayoutParams() {
        // 检查 layoutParams 是否已存在
        if (layoutParams == null) {
            // An existing instance is reused, so the same object stays shared by all overlay
            // views.
            layoutParams = new WindowManager.LayoutParams();
        }
        // TYPE_APPLICATION_OVERLAY exists only from API 26, so older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus while its buttons still
        // receive touches; the layout flags let the window cover the whole screen, including
        // system bar areas.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // 获取真实屏幕尺寸（不管扩展区是否可见）
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // 宽取短边，高取长边
        int minSize = Math.min(width, height);
        int maxSize = Math.max(width, height);
        layoutParams.width = minSize;
        layoutParams.height = maxSize;
        // 设置悬浮窗位置
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // With START|TOP gravity, zero offsets pin the window to the top-left corner.
        layoutParams.x = 0;
        layoutParams.y = 0;
        // 设置悬浮窗透明度
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // 添加悬浮窗
        addFloatingWindow();
    }

    /**
     * 添加悬浮窗到窗口管理器
     */
    private void addFloatingWindow() {
        // 防止重复添加悬浮窗口到窗口管理器中
        if (floatingView != null && floatingView.isAttachedToWindow()) {
            // Adding a view that is already attached throws, so it is detached first; this lets
            // the password cancel callback and the result view's back button call this without
            // that exception.
            windowManager.removeView(floatingView);
            Log.i(TAG, "检测到重复添加锁定悬浮窗mTimeOutInflate，移除当前悬浮窗");
        }
        windowManager.addView(floatingView, layoutParams);
        Log.i(TAG, "添加锁定屏幕悬浮窗mTimeOutInflate");
    }

    /**
     * 初始化 TextToSpeech
     */
    private void initTts() {
        // tts 初始化
        if (tts == null) {
            // The listener runs later on success; the null check covers onDestroy having already
            // shut the engine down. A language result other than the two available codes is only
            // logged.
            tts = new TextToSpeech(getApplicationContext(), status -> {
                if (status == TextToSpeech.SUCCESS) {
                    if (tts != null) {
                        // 设置为系统默认语言
                        int result = tts.setLanguage(Locale.getDefault());
                        if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE
                                && result != TextToSpeech.LANG_AVAILABLE) {
                            Log.i(TAG, "倒计时锁定界面 - TTS语音初始化失败");
                        }
                    }
                }
            });
        }
    }

    /**
     * 播放TTS语音
     */
    private void speakTipSound() {
        if (tts != null) {
            // QUEUE_ADD plays after any utterance already queued instead of interrupting it.
            tts.speak(getString(R.string.tips_sound), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
        }
    }

    /**
     * 使悬浮窗底部背景的高度与顶部布局一致
     */
    private void adjustFloatingBottomHeight() {
        // Unspecified measure specs give the top layout its natural height regardless of the
        // window, and that height is then copied to the bottom background container.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        floatingTopLayout.measure(widthMeasureSpec, heightMeasureSpec);
        int targetHeight = floatingTopLayout.getMeasuredHeight();

        LinearLayout container = floatingView.findViewById(R.id.ll_floating_bottom_bg);
        ViewGroup.LayoutParams bgParams = container.getLayoutParams();
        bgParams.height = targetHeight;
        container.setLayoutParams(bgParams);
    }

    /**
     * 检测设备的旋转状态
     */
    private void checkOrientation() {
        // 获取屏幕旋转方向
        int orientation = windowManager.getDefaultDisplay().getOrientation();
        // 判断当前是横屏还是竖屏
        if (orientation == Surface.ROTATION_0) {
            // 当前是竖屏状态
            Log.i(TAG, " 竖屏状态");
        } else {
            // 当前是横屏状态
            Log.i(TAG, " 横屏状态");
            // 横屏显示
            horizontalScreen = true;
            // Any rotation other than ROTATION_0 counts as landscape, including ROTATION_180; the
            // cached flag is only ever set to true here.
            CacheToolsUtil.getInstance().putBoolean("horizontalScreen", true);
        }
    }


    /**
     * 答题解锁界面
     */
    private void initAnswerUnlockView(LayoutInflater layoutInflater) {

        // Inflated but not attached; handleClick adds it when the lock view's quiz button is
        // pressed and answerAvailable is true.
        answerUnlockView = layoutInflater.inflate(R.layout.answer_unlock_activity, null);

        // 获取控件
        titleBar = answerUnlockView.findViewById(R.id.tb_answer_unlock_title);
        questionNumberText = answerUnlockView.findViewById(R.id.tv_answer_unlock_question_number);
        tipsText = answerUnlockView.findViewById(R.id.tv_answer_unlock_tips_text);
        topicText = answerUnlockView.findViewById(R.id.tv_answer_unlock_topic);
        jumpPromptText = answerUnlockView.findViewById(R.id.tv_jump_prompt);
        answerButtonFirst = answerUnlockView.findViewById(R.id.btn_answer_unlock_st);
        answerButtonSecond = answerUnlockView.findViewById(R.id.btn_answer_unlock_nd);
        answerButtonThird = answerUnlockView.findViewById(R.id.btn_answer_unlock_rd);
        continueButton = answerUnlockView.findViewById(R.id.btn_continue);

        // 设置点击监听
        answerButtonFirst.setOnClickListener(this);
        answerButtonSecond.setOnClickListener(this);
        answerButtonThird.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        // Back returns to the lock view and starts a fresh quiz; cancelling the timer stops a
        // pending automatic submit from firing on the detached quiz view, and resetQuestionState
        // loads a new random set.
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                // 移除当前界面
                removeFloatingView(answerUnlockView);
                // 添加锁定屏幕界面
                addFloatingWindow();
                // 取消自动跳题倒计时
                countDownTimer.cancel();
                // 重置答题状态
                resetQuestionState();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onRightClick(View view) {

            }
        });
    }

    /**
     * 答题结果页面
     */
    private void initResultView(LayoutInflater layoutInflater) {

        // 加载结果布局
        answerResultView = layoutInflater.inflate(R.layout.answer_unlock_result_activity, null);

        // 获取到对应的布局信息
        resultBottomLayout = answerResultView.findViewById(R.id.ll_result_bottom_bg);
        resultTopLayout = answerResultView.findViewById(R.id.rl_result_top_bg);
        resultTitle = answerResultView.findViewById(R.id.tv_result_title);
        resultPlayVoice = answerResultView.findViewById(R.id.iv_result_play_voice);
        resultSubtitle = answerResultView.findViewById(R.id.tv_floating_subtitle);
        resultImage = answerResultView.findViewById(R.id.iv_result_image);
        resultBackButton = answerResultView.findViewById(R.id.btn_answer_result_back);
        resultContinueButton = answerResultView.findViewById(R.id.btn_answer_continue);

        resultPlayVoice.setOnClickListener(this);
        resultBackButton.setOnClickListener(this);
        resultContinueButton.setOnClickListener(this);

        // Sized right after inflation, before the view is ever attached, which works because the
        // measurement uses unspecified specs.
        adjustResultLayoutSize();
    }

    /**
     * 从缓存中读取 JSON 主题设置
     */
    private void loadThemeSettings() {
        // 定义默认的 JSON 字符串
        List<SetQuestionBean> defaultList = new ArrayList<>();
        // The default is a single-entry list; only entry 0 of whatever list is loaded is used
        // below.
        defaultList.add(new SetQuestionBean(5, 5, true));
        String defaultJson = gson.toJson(defaultList);

        // 从缓存中获取主题设置的 JSON 数据，若缓存中没有数据则使用默认值
        String jsonString = CacheToolsUtil.getInstance().getString("themeSetting", defaultJson);

        // If the read returns null, nothing is loaded and requiredCorrect and totalQuestions stay
        // 0, so loadQuestions later gets 0 questions and takes its invalid-request branch.
        if (jsonString != null) {
            // 将 JSON 数据解析回状态列表
            Type listType = new TypeToken<List<SetQuestionBean>>() {
            }.getType();
            List<SetQuestionBean> statusList = gson.fromJson(jsonString, listType);
            // 加载数据
            requiredCorrect = statusList.get(0).getCorrectNum();
            totalQuestions = statusList.get(0).getAnswerNum();
            revealAnswers = statusList.get(0).isShowAnswer();
            // 更新顶部提示
            if (statusList.size() != 0) {
                tipsText.setText("需答对" + requiredCorrect + "题，共" + totalQuestions + "题");
            }
        }
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = onClickAnnotation;
            if (annotation == null) {
                annotation = TemporaryLockingService.class.getDeclaredMethod("onClick",
                        View.class).getAnnotation(SingleClick.class);
                onClickAnnotation = annotation;
            }
            checkSingleClick(this, v, joinPoint, aspect, linkClosureAndJoinPoint,
                    (SingleClick) annotation);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 点击事件的实际处理
     */
    private void handleClick(View view, JoinPoint joinPoint) {

        // Dispatches on view id for the buttons of all three overlay views; the joinPoint argument
        // is not read here.
        if (view.getId() == R.id.iv_floating_play_voice) {
            // 播放语音界面
            if (tts != null) {
                // 按缓存中的提示音量设置媒体音量
                VolumeUtil.setMediaVolumeToHundred(TemporaryLockingService.this, CacheToolsUtil.getInstance().getInt("countdownHintVolume",50));
                // The media volume is first set from the cached countdownHintVolume, which
                // defaults to 50.
                tts.speak(getString(R.string.tips_sound), TextToSpeech.QUEUE_ADD, null, "countdownTimeUp");
            }
        } else if (view.getId() == R.id.btn_floating_answer_unlock) {
            // 进入答题界面
            if (answerAvailable) {
                // 没有答题配置时保存默认答题配置
                if (CacheToolsUtil.getInstance().getString("themeSetting") == "") {
                    // 配置默认答题配置
                    List<SetQuestionBean> defaultList = new ArrayList<>();
                    // Stores the same default list that loadThemeSettings falls back to, so the
                    // saved setting matches the quiz in use.
                    Gson gson = new Gson();
                    defaultList.add(new SetQuestionBean(5, 5, true));
                    String defaultJson = gson.toJson(defaultList);
                    // 保存主题设置的 JSON 数据
                    CacheToolsUtil.getInstance().putString("themeSetting", defaultJson);
                }
                // 先移除当前 floatingView
                if (floatingView != null && floatingView.isAttachedToWindow()) {
                    // The lock view is detached before the quiz view is added, so only one overlay
                    // is on screen; the quiz view reuses the shared layoutParams.
                    removeFloatingView(floatingView);
                }
                // 然后添加 answerUnlockView
                windowManager.addView(answerUnlockView, layoutParams);
            }
        } else if (view.getId() == R.id.btn_floating_unlock) {
            // 先移除当前 floatingView
            if (floatingView != null && floatingView.isAttachedToWindow()) {
                // The lock view is removed first; the password window's cancel callback puts it
                // back through addFloatingWindow.
                removeFloatingView(floatingView);
            }
            // 弹出密码解锁窗口
            Log.i("PasswordWindowManager", "临时锁服务密码锁定窗口");
            passwordWindowManager.showPasswordWindow();
        } else if (view.getId() == R.id.btn_answer_unlock_st) {
            // 第一个答案
            if (answerButtonFirst.getText().equals(questions.get(0).getCorrectAnswer())) {
                // Each option compares its text with the current question's correct answer, shows
                // a tick or a cross and counts a hit. onAnswerChecked then disables all three
                // options, so at most one pick is counted per question.
                answerButtonFirst.setBackgroundResource(R.mipmap.yes_icon);
                correctCount++;
            } else {
                answerButtonFirst.setBackgroundResource(R.mipmap.no_icon);
            }
            onAnswerChecked();
        } else if (view.getId() == R.id.btn_answer_unlock_nd) {
            // 第二个答案
            if (answerButtonSecond.getText().equals(questions.get(0).getCorrectAnswer())) {
                answerButtonSecond.setBackgroundResource(R.mipmap.yes_icon);
                correctCount++;
            } else {
                answerButtonSecond.setBackgroundResource(R.mipmap.no_icon);
            }
            onAnswerChecked();
        } else if (view.getId() == R.id.btn_answer_unlock_rd) {
            // 第三个答案
            if (answerButtonThird.getText().equals(questions.get(0).getCorrectAnswer())) {
                answerButtonThird.setBackgroundResource(R.mipmap.yes_icon);
                correctCount++;
            } else {
                answerButtonThird.setBackgroundResource(R.mipmap.no_icon);
            }
            onAnswerChecked();
        } else if (view.getId() == R.id.btn_continue) {
            // 自动跳题或者答题结束
            onAnswerSubmitted();
        } else if (view.getId() == R.id.iv_result_play_voice) {
            // 点击播放语音
            if (tts != null) {
                // unlockSucceeded holds the outcome set by the last onAnswerSubmitted, so the
                // replayed prompt matches the result on screen.
                if (unlockSucceeded) {
                    tts.speak(getString(R.string.answer_unlocked_succeed), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
                } else {
                    tts.speak(getString(R.string.answer_unlocked_fall), TextToSpeech.QUEUE_ADD, null, "failure");
                }
            }
        } else if (view.getId() == R.id.btn_answer_result_back) {
            // 返回锁定界面
            // 移除当前界面
            removeFloatingView(answerResultView);
            // 添加锁定屏幕界面
            addFloatingWindow();
        } else if (view.getId() == R.id.btn_answer_continue) {
            // 继续下一道题 还是 解锁手机
            if (unlockSucceeded) {
                // 移除当前屏幕
                removeFloatingView(answerResultView);

                // actionAfterTheAnswerIsCompleted 0 reopens HomeActivity to restart the countdown.
                // Any other value ends the temporary lock, as the password does, and unlocks the
                // phone.
                if (CacheToolsUtil.getInstance().getInt("actionAfterTheAnswerIsCompleted", 0) == 0) {
                    // 启动倒计时
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    // NEW_TASK is needed because the activity is started from a service context
                    // rather than from an activity.
                    intent.putExtra("restartCountdown", true);
                    // With enableAdvancedMode on, the started activity is also kept out of the
                    // recents list.
                    if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppActivity.isFromPactToFrag = false;
                    startActivity(intent);

                } else {
                    CacheToolsUtil.getInstance().putBoolean("openTheTemporarilyUnlock", false);
                }
                Log.i(TAG, " 回答完成后的操作 - 0为启动倒计时 1为解锁手机 " + CacheToolsUtil.getInstance().getInt("actionAfterTheAnswerIsCompleted", 0));

                // 停止服务, 触发 onDestroy
                TemporaryLockingService.this.stopService(new Intent(getApplicationContext(), TemporaryLockingService.class));
            } else {
                // 重新加载题目逻辑
                if (answerAvailable) {
                    // 移除当前界面
                    removeFloatingView(answerResultView);
                    // 添加答题界面
                    windowManager.addView(answerUnlockView, layoutParams);
                }
            }
        }
    }

    /**
     * AOP 拦截
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        // Runs when the class loads, so clickJoinPoint is set before any onClick can use it.
        initClickJoinPoint();
    }

    /**
     * Builds once the static description of onClick's execution, which onClick pairs with each
     * call's target and argument.
     */
    private static void initClickJoinPoint() {
        Factory factory = new Factory("TemporaryLockingService.java", TemporaryLockingService.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.xq.shoujisuo.ui.service.TemporaryLockingService",
                        "android.view.View", "v", "", "void"), 554);
    }

    private static Annotation onClickAnnotation;

    /**
     * Debounce: builds a tag of the form class.method(args), whose argument is the clicked View,
     * so taps on different views give different tags. A click is dropped when it comes within
     * singleClick.value() ms of the last recorded click and has the same tag; otherwise time and
     * tag are stored in the aspect and handleClick runs. Example: with a value of 1000, two taps
     * on one button 400 ms apart run once, while a tap on another button 400 ms later runs.
     */
    private static void checkSingleClick(TemporaryLockingService aspectInstance, View view,
                                         JoinPoint joinPoint, SingleClickAspect singleClickAspect,
                                         ProceedingJoinPoint proceedingJoinPoint, SingleClick singleClick) {
        // 获取方法签名
        Signature signature = (MethodSignature) proceedingJoinPoint.getSignature();
        // 获取当前触发的类名和方法名
        String className = signature.getDeclaringType().getName();
        String methodName = signature.getName();
        StringBuilder builder = new StringBuilder(className)
                .append(".")
                .append(methodName);
        // 获取方法的参数
        builder.append("(");
        Object[] args = proceedingJoinPoint.getArgs();
        // Arguments are joined with ", "; here there is a single View, printed through its
        // toString.
        for (int i = 0, length = args.length; i < length; i++) {
            Object arg = args[i];
            if (i == 0) {
                builder.append(arg);
            } else {
                builder.append(", ").append(arg);
            }
        }
        String eventTag = builder.append(")").toString();

        // 计算两次点击的时间防抖
        long currentTimeMillis = System.currentTimeMillis();
        // Both conditions must hold to drop a click: a repeat of the same tag after the interval
        // has passed runs normally.
        if (currentTimeMillis - SingleClickAspect.ajc$inlineAccessFieldGet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTime(singleClickAspect) < singleClick.value() &&
                eventTag.equals(SingleClickAspect.ajc$inlineAccessFieldGet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTag(singleClickAspect))) {
            Timber.tag("SingleClick");
            Timber.i("%s 毫秒内发生快速点击：%s", singleClick.value(), eventTag);
            return;
        }

        // 记录上次点击的时间和标签
        SingleClickAspect.ajc$inlineAccessFieldSet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTime(singleClickAspect, currentTimeMillis);
        // Time and tag are stored before handleClick runs, so a handler that throws still counts
        // as the last click.
        SingleClickAspect.ajc$inlineAccessFieldSet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTag(singleClickAspect, eventTag);

        // 继续执行原方法
        aspectInstance.handleClick(view, proceedingJoinPoint);
    }

    /**
     * 不经包装地重新抛出任意异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as-is and no
        // value is ever returned; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * 安全地移除悬浮窗
     */
    private void removeFloatingView(View view) {
        // Only attached views are removed, so repeated calls and views never shown do nothing; a
        // failed removal is logged and not propagated.
        if (view != null && view.isAttachedToWindow()) {
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
                Log.e(TAG, "移除悬浮窗失败", e);
            }
        }
    }

    /**
     * 重置问题
     */
    private void resetQuestionState() {
        // Sets unlockSucceeded to true, so the failure path in onAnswerSubmitted must set it to
        // false after calling this. loadQuestions also shows the first new question, which leaves
        // questionIndex at 2. The continue label goes back to 下一题 until showQuestion switches it
        // on the last question.
        unlockSucceeded = true;
        questionIndex = 1;
        correctCount = 0;
        continueButton.setVisibility(View.GONE);
        continueButton.setText("下一题");
        loadQuestions(totalQuestions, CacheToolsUtil.getInstance().getInt("difInt", 0));
        answerButtonFirst.setBackgroundResource(R.drawable.time_out_unlock_btn);
        answerButtonSecond.setBackgroundResource(R.drawable.time_out_unlock_btn);
        answerButtonThird.setBackgroundResource(R.drawable.time_out_unlock_btn);
        answerButtonFirst.setEnabled(true);
        answerButtonSecond.setEnabled(true);
        answerButtonThird.setEnabled(true);
        jumpPromptText.setText("");
    }

    /**
     * 答题检测完毕
     * 加载延时按键及答案显示
     */
    private void onAnswerChecked() {
        // Starting the 3 s timer here makes the next question or the result appear on its own,
        // unless continue is tapped first, which cancels the timer in onAnswerSubmitted.
        countDownTimer.start();
        continueButton.setVisibility(View.VISIBLE);

        // All three options are checked again so the right one is marked even after a wrong pick;
        // a right pick is simply marked a second time.
        if (revealAnswers) {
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

    /**
     * 答案提交完成
     * 倒计时完成/玩家点击继续
     */
    private void onAnswerSubmitted() {
        // Cancelled first, so that after a tap on continue the timer cannot fire a second submit.
        countDownTimer.cancel();
        // Size 1 means the question just answered was the last one. Example: with 3 of 5 required,
        // 3 hits give success and 2 give failure.
        if (questions.size() == 1) {
            if (correctCount >= requiredCorrect) {
                unlockSucceeded = true;
                resultTitle.setText(R.string.answer_unlocked_successfully);
                resultTitle.setTextColor(getColor(R.color.common_floating_text_color));
                // A value of 1 gets the unlock subtitle; any other value gets the
                // countdown-restart text.
                if (CacheToolsUtil.getInstance().getInt("actionAfterTheAnswerIsCompleted", 0) == 1) {
                    resultSubtitle.setText(getString(R.string.answer_unlocked_succeed_st));
                } else {
                    resultSubtitle.setText(getString(R.string.play_time_timer_start_st) + "\n" + (timeOutText.equals("") ? "15分钟" : timeOutText) + getString(R.string.play_time_timer_start_end));
                }
                resultImage.setImageResource(R.mipmap.success_icon);
                // On success the only button left is continue, whose handler either reopens
                // HomeActivity or ends the lock.
                resultBackButton.setVisibility(View.GONE);
                resultContinueButton.setText(R.string.start_playing);
                // 播放解锁成功提示音
                if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true)) {
                    if (tts != null) {
                        tts.speak(getString(R.string.answer_unlocked_succeed), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
                    }
                }
            } else {
                resultTitle.setText(R.string.failed_to_unlock_the_answer);
                resultTitle.setTextColor(Color.RED);
                resultSubtitle.setText(getString(R.string.please_answer_the_question_carefully));
                resultImage.setImageResource(R.mipmap.fail_icon);
                resultBackButton.setVisibility(View.VISIBLE);
                resultBackButton.setText(R.string.comeBack);
                resultContinueButton.setText(R.string.topic_tips);
                resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                resultContinueButton.setTextColor(Color.BLACK);
                // answerAvailable is cleared before resetQuestionState, but loadQuestions inside
                // it sets the flag again, and replaces the labels set just above, when new
                // questions load; so a retry from the result view is offered only if reloading
                // worked. unlockSucceeded is set to false after the reset because the reset sets
                // it to true.
                answerAvailable = false;
                resetQuestionState();
                unlockSucceeded = false;
                // 播放解锁失败提示音
                if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true)) {
                    if (tts != null) {
                        tts.speak(getString(R.string.answer_unlocked_fall), TextToSpeech.QUEUE_ADD, null, "failure");
                    }
                }
            }
            // 移除答题界面，显示结果界面
            removeFloatingView(answerUnlockView);
            // The result view takes the quiz view's place with the same shared layoutParams.
            windowManager.addView(answerResultView, layoutParams);
        } else {
            // Drops the answered question so element 0 becomes the next one; the options get their
            // default background and are enabled again before showQuestion fills them.
            questions.remove(0);
            answerButtonFirst.setBackgroundResource(R.drawable.time_out_unlock_btn);
            answerButtonSecond.setBackgroundResource(R.drawable.time_out_unlock_btn);
            answerButtonThird.setBackgroundResource(R.drawable.time_out_unlock_btn);
            answerButtonFirst.setEnabled(true);
            answerButtonSecond.setEnabled(true);
            answerButtonThird.setEnabled(true);
            jumpPromptText.setText("");
            continueButton.setVisibility(View.GONE);
            showQuestion();
        }
        // Runs on both paths, undoing the disable done in the timer's onFinish.
        continueButton.setEnabled(true);
    }

    /**
     * 随机请求题目
     *
     * @param mAnswerNum 题目数量
     * @param mGrade     题目难度
     */
    private void loadQuestions(int mAnswerNum, int mGrade) {
        // The old list is cleared first; on success the field is replaced by the parser's list, so
        // after any failure the list stays empty.
        questions.clear();

        try {
            // mGrade is the stored grade ("difInt") and picks the entry of Constant.GRADE_FILES
            // used for the questions. A question count of 0 or less loads nothing.
            if (mGrade < Constant.GRADES.size() && mAnswerNum > 0) {
                // 随机读取题目
                questions = QuestionParser.loadRandomTopics(TemporaryLockingService.this, Constant.GRADE_FILES.get(mGrade), mAnswerNum);
                // showQuestion runs before answerAvailable is set, so an empty list or a question
                // with fewer than three options throws into the catch below and leaves the quiz
                // unavailable.
                showQuestion();
                answerAvailable = true;

                // 修改主题颜色
                floatingAnswerUnlockButton.setBackgroundResource(R.drawable.pro_setting_btn_bg);
                floatingAnswerUnlockButton.setText(R.string.answer_unlock);
                floatingAnswerUnlockButton.setTextColor(Color.WHITE);

                resultContinueButton.setBackgroundResource(R.drawable.pro_setting_btn_bg);
                resultContinueButton.setText(R.string.continue_to_answer);
                resultContinueButton.setTextColor(Color.WHITE);
            } else {
                // Both quiz entry buttons switch to the plain style with the topic_tips label,
                // showing that no questions are available.
                Log.i(TAG, "请求题目无效！");
                answerAvailable = false;
                floatingAnswerUnlockButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                floatingAnswerUnlockButton.setText(R.string.topic_tips);
                floatingAnswerUnlockButton.setTextColor(Color.BLACK);

                resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                resultContinueButton.setText(R.string.topic_tips);
                resultContinueButton.setTextColor(Color.BLACK);
            }
        } catch (Exception e) {
            // Any exception, including one from showQuestion, disables the quiz in the same way as
            // the invalid-request branch.
            Log.i(TAG, " " + e.getMessage());
            answerAvailable = false;
            floatingAnswerUnlockButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            floatingAnswerUnlockButton.setText(R.string.topic_tips);
            floatingAnswerUnlockButton.setTextColor(Color.BLACK);

            resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            resultContinueButton.setText(R.string.topic_tips);
            resultContinueButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * 加载试题显示
     */
    private void showQuestion() {

        // On the last remaining question the continue label changes to the finish string.
        if (questions.size() == 1) {
            continueButton.setText(R.string.change_password_finish);
        }
        questionNumberText.setText(questionIndex + "");
        topicText.setText(questions.get(0).getTopic());
        // Reads options 0 to 2 of the current question; any further options are not shown.
        answerButtonFirst.setText(questions.get(0).getOptionsList().get(0));
        answerButtonSecond.setText(questions.get(0).getOptionsList().get(1));
        answerButtonThird.setText(questions.get(0).getOptionsList().get(2));
        questionIndex++;
    }

    /**
     * 调整结果页面布局
     */
    private void adjustResultLayoutSize() {
        // Makes the top area square at its natural measured height and gives the bottom area the
        // same width and 5% more height, e.g. a top measured at 400 px yields 400x400 on top and
        // 400x420 below.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        resultTopLayout.measure(widthMeasureSpec, heightMeasureSpec);
        // 获取顶部布局的测量高度
        int topLayoutSize = resultTopLayout.getMeasuredHeight();
        // 顶部布局的宽度等于其高度
        ViewGroup.LayoutParams topParams = resultTopLayout.getLayoutParams();
        topParams.width = topLayoutSize;
        resultTopLayout.setLayoutParams(topParams);

        // 设置底部布局的宽度并缩放高度
        ViewGroup.LayoutParams bottomParams = resultBottomLayout.getLayoutParams();
        bottomParams.width = topLayoutSize; // 宽度和顶部布局一致
        bottomParams.height = (int) (topLayoutSize * 1.05);  // 保持长方形
        resultBottomLayout.setLayoutParams(bottomParams);
    }
}
