/*
 * Shows a full-screen overlay on top of a blocked app while a countdown is running. Each start
 * command rebuilds the overlay from scratch. It reads the package stored under "prohibitedAppNow"
 * to show that app's label and icon, adds the view as a portrait-shaped system window, and can
 * speak a voice prompt through TextToSpeech. The unlock button swaps the overlay for the
 * PasswordWindowManager window: a correct password stops the service, and cancel re-adds the
 * overlay. The back-to-desktop button opens the home screen and stops the service, and onDestroy
 * releases the speech engine.
 */
package com.xq.shoujisuo.ui.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.PasswordWindowManager;

import com.xq.shoujisuo.aop.SingleClick;

import java.util.Locale;

/**
 * 简介：倒数计时过程锁屏
 */
public class CountdownLockingService extends Service implements View.OnClickListener {
    private WindowManager windowManager;                            // 控制悬浮窗
    /**
     * Created on the first setupWindowParams call and reused on later starts; addLockView also
     * uses it when the password window's cancel re-adds the overlay.
     */
    private WindowManager.LayoutParams layoutParams;                // 悬浮窗参数
    private PasswordWindowManager passwordManager;

    private View lockView;                                          // 顶层主View
    private TextToSpeech textToSpeech = null;                       // 语音对象

    private AppCompatImageView appIcon;                             // 应用图标
    private AppCompatTextView appNameText;                          // 应用名字
    private AppCompatImageView playVoiceIcon;                       // 播放语音图标
    private AppCompatButton unlockButton;                           // 解锁
    private AppCompatButton backDesktopButton;                      // 返回桌面

    private LinearLayout topBg;                                     // 上部分体
    private LinearLayout bottomBg;                                  // 下部分体
    /**
     * Package name taken from the cache key "prohibitedAppNow"; an empty value skips the label and
     * icon lookup entirely.
     */
    private String prohibitedPackage;
    private boolean horizontalScreen = false;
    private final LockingBinder binder = new LockingBinder();


    /**
     * Any rotation other than ROTATION_0 (90, 180 or 270) counts as landscape; only that case sets
     * the flag and writes "horizontalScreen" to the cache, while portrait writes nothing.
     */
    private void logScreenOrientation() {
        if (windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_0) {
            Log.i("screenOrient", " 竖屏");
        } else {
            Log.i("screenOrient", " 横屏");
            horizontalScreen = true;
            CacheToolsUtil.getInstance().putBoolean("horizontalScreen", true);
        }
    }

    /**
     * 初始化视图
     *
     * @param inflater 创建对象
     */
    private void initViews(LayoutInflater inflater) {
        // Inflated without a parent, so the view has no window until addLockView hands it to
        // WindowManager.
        lockView = inflater.inflate(R.layout.count_down_lock_app_activity, null);
        bottomBg = lockView.findViewById(R.id.ll_app_lock_bottom_bg);
        topBg = lockView.findViewById(R.id.rl_app_lock_top_bg);
        appIcon = lockView.findViewById(R.id.iv_app_lock_icon);
        appNameText = lockView.findViewById(R.id.tv_lock_app_name);
        playVoiceIcon = lockView.findViewById(R.id.iv_app_lock_play_voice);
        unlockButton = lockView.findViewById(R.id.btn_app_lock_unlock);
        backDesktopButton = lockView.findViewById(R.id.btn_app_lock_back_desktop);

        prohibitedPackage = CacheToolsUtil.getInstance().getString("prohibitedAppNow", "");
        if (!"".equals(prohibitedPackage)) {
            final PackageManager packageManager = getApplicationContext().getPackageManager();// 获取packagemanager
            ApplicationInfo applicationInfo;// 获取应用信息
            try {
                applicationInfo = packageManager.getApplicationInfo(prohibitedPackage, PackageManager.GET_META_DATA);
                // 获取应用名
                CharSequence packName = packageManager.getApplicationLabel(applicationInfo);
                appNameText.setText(packName);
                // 获取应用图标
                Drawable icon = packageManager.getApplicationIcon(prohibitedPackage);
                appIcon.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }


        backDesktopButton.setOnClickListener(this);
        playVoiceIcon.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
    }

    private void initPasswordManager() {
        // Cancel hides the password window and puts the lock overlay back with the same
        // parameters; success hides it and stops the service, which leads to onDestroy and the
        // speech engine shutdown.
        passwordManager = new PasswordWindowManager(CountdownLockingService.this, new PasswordWindowManager.PasswordCallback() {

            @Override
            public void onCancelClicked() {
                passwordManager.hidePasswordWindow();
                addLockView();
            }

            @Override
            public void onPasswordSuccess() {
                passwordManager.hidePasswordWindow();
                stopSelf();
            }
        });
    }

    private void initTextToSpeech() {
        // Guarded so repeated start commands reuse one engine per service instance instead of
        // creating a new one each time.
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(getApplicationContext(), this::onTtsInit);
        }
    }

    // TTS初始化回调
    private void onTtsInit(int status) {
        // A missing language is only logged; later speak calls still go ahead.
        if (status == TextToSpeech.SUCCESS) {
            if (textToSpeech != null) {
                int setLanguage = textToSpeech.setLanguage(Locale.getDefault());
                if (setLanguage != TextToSpeech.LANG_COUNTRY_AVAILABLE
                        && setLanguage != TextToSpeech.LANG_AVAILABLE) {
                    Log.i("CountdownLock", "倒计时锁定界面 - TTS语音初始化失败");
                }
            }
        }
    }


    private void speakLockVoice() {
        if (textToSpeech != null) {
            // QUEUE_ADD appends to whatever is already being spoken, so repeated prompts play one
            // after another rather than cutting each other off.
            textToSpeech.speak(getString(R.string.lock_app_voice), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // 快速重复点击由 SingleClick 切面拦截
    @SingleClick
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_app_lock_play_voice) {
            if (textToSpeech != null) {
                textToSpeech.speak(getString(R.string.lock_app_voice), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
            }
        } else if (v.getId() == R.id.btn_app_lock_unlock) {
            // The overlay is removed before the password window appears, so only one of the two is
            // on screen; the password callbacks decide whether it comes back.
            windowManager.removeView(lockView);
            passwordManager.showPasswordWindow(windowManager);
        } else if (v.getId() == R.id.btn_app_lock_back_desktop) {
            // 回到Home界面
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.HOME");
            startActivity(intent);
            windowManager.removeView(lockView);
            stopService(new Intent(getApplicationContext(), CountdownLockingService.class));
        }

    }

    private void adjustLayoutSize() {
        // 测量顶部背景的高度
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topBg.measure(widthMeasureSpec, heightMeasureSpec);
        int topHeight = topBg.getMeasuredHeight();

        ViewGroup.LayoutParams topParams = topBg.getLayoutParams();
        topParams.width = topHeight;
        topBg.setLayoutParams(topParams);

        ViewGroup.LayoutParams bottomParams = bottomBg.getLayoutParams();
        bottomParams.width = topHeight;
        bottomParams.height = (int) (topHeight * 1.05);
        bottomBg.setLayoutParams(bottomParams);
    }

    // 配置窗口参数并添加锁定视图
    private void setupWindowParams() {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }

        // 设置窗口类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // 设置标志
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN // 不压缩屏幕
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; // 允许全屏绘制

        // 获取屏幕物理尺寸（单位：像素）
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display, including system bar areas, so the window can
        // cover the whole screen.
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Taking the min and max makes the window portrait-shaped in any rotation. For example, a
        // landscape reading of 2400×1080 still gives a window 1080 wide and 2400 tall.
        layoutParams.width = Math.min(width, height);
        layoutParams.height = Math.max(width, height);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        addLockView();
    }

    private void addLockView() {
        // The attachment check keeps the same view from being added a second time, for example
        // when cancel runs while the overlay is already showing.
        if (windowManager != null && !lockView.isAttachedToWindow()) {
            windowManager.addView(lockView, layoutParams);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("CountdownLockingService", "倒计时过程锁定应用悬浮窗 启动");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("onDestroy", "倒计时过程锁定应用悬浮窗 关闭");
        // Stops any speech in progress and frees the engine; clearing the field lets the null
        // checks elsewhere skip speaking.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initService();
        return super.onStartCommand(intent, flags, startId);
    }

    // 服务初始化
    private void initService() {
        // Runs on every start command, inflating a fresh lock view each time; the previous one
        // goes first, so lock views don't stack.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The window manager must be fetched before this removal, and getParent() being non-null
        // shows the old view is still in a window.
        if (lockView != null && lockView.getParent() != null) windowManager.removeView(lockView);
        initViews(LayoutInflater.from(this));
        logScreenOrientation();
        setupWindowParams();
        // A new password manager is built on each start, with callbacks bound to the new lock
        // view.
        initPasswordManager();
        adjustLayoutSize();
        initTextToSpeech();

        // Sound defaults to on; TextToSpeech initialises asynchronously, so the prompt is posted
        // 500 ms later rather than spoken right away.
        if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true)) {
            // 延迟播放语音
            new Handler().postDelayed(this::speakLockVoice, 500);
        }
    }

    /**
     * Local binder that hands bound clients this service instance directly.
     */
    public class LockingBinder extends Binder {
        public CountdownLockingService getService() {
            return CountdownLockingService.this;
        }
    }
}
