/*
 * Covers the screen with a full-screen floating window over an app named by the cached
 * "prohibitedUseAppNow" package, showing its label and icon, a spoken prompt, a home button and an
 * unlock button. onCreate builds the views, password window, speech engine, orientation flag and
 * window parameters once. Each start command then attaches the window if it is not already
 * attached. Unlock swaps the window for the password window: a correct password caches the package
 * under "unlockTheAppTemporarily" and stops the service, while cancel puts the window back.
 */
package com.xq.shoujisuo.ui.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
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
import com.xq.shoujisuo.utils.SystemUtils;

import com.xq.shoujisuo.aop.SingleClick;

import java.util.Locale;

public class ProhibitedLockingService extends Service implements View.OnClickListener {
    //Log Tag
    private static final String TAG = "ProhibitedLockingService";

    /**
     * Static so isRunning works without a binding; it is true from onCreate until onDestroy.
     */
    private static boolean running;

    // 绑定器
    private final LocalBinder binder = new LocalBinder();

    /**
     * Hands a client in the same process the live service instance itself, not a remote proxy.
     */
    public class LocalBinder extends Binder {
        public ProhibitedLockingService getService() {
            return ProhibitedLockingService.this;
        }
    }

    // 悬浮窗管理对象
    private WindowManager windowManager;
    // 视图根元素
    private View rootView;
    // 禁用的应用包名
    private String prohibitedAppPackage;
    // 底部背景
    private LinearLayout bottomBg;
    // 顶部背景
    private LinearLayout topBg;
    // 应用图标
    private AppCompatImageView appIcon;
    // 应用名称
    private AppCompatTextView appNameText;
    // 播放语音图标
    private AppCompatImageView playVoiceIcon;
    // 解锁按钮
    private AppCompatButton unlockButton;
    // 返回桌面按钮
    private AppCompatButton backDesktopButton;

    /**
     * Set in initTextToSpeech and set back to null in onDestroy, so the later null checks skip
     * speaking once the engine is shut down.
     */
    private TextToSpeech textToSpeech = null;

    // 是否横屏
    private boolean horizontalScreen = false;

    // 悬浮窗布局属性对象
    private WindowManager.LayoutParams layoutParams;

    private PasswordWindowManager passwordWindowManager;

    public static boolean isRunning() {
        return running;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "仅选中可用功能 禁用悬浮窗 启动");
        running = true;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // initViews must run before adjustLayoutSize, which measures topBg. windowManager, set
        // just above, is needed by the orientation check and the window parameters.
        initViews(LayoutInflater.from(this));
        initPasswordWindow();
        initTextToSpeech();
        checkScreenOrientation();
        setupLayoutParams();
        adjustLayoutSize();
    }

    /**
     * 初始化密码窗口
     */
    private void initPasswordWindow() {
        // The callback runs only after the overlay has been removed for the password window; both
        // branches hide that window first.
        passwordWindowManager = new PasswordWindowManager(this, new PasswordWindowManager.PasswordCallback() {
            @Override
            public void onPasswordSuccess() {
                // 获取当前应用包名
                String packageName = !"".equals(prohibitedAppPackage) ? prohibitedAppPackage
                        : SystemUtils.getPackageNameByAppName(getApplicationContext(), appNameText.getText().toString());
                // The locked package comes first. Without it, the package is looked up by the
                // displayed label, and if the label matches no app, the current top app is used.
                if (null == packageName) {
                    // This is the last fallback, used when the label lookup returned null.
                    packageName = SystemUtils.getLauncherTopApp(getApplicationContext(),
                            (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
                }
                Log.i("MonitorPhoneService", "当前临时解锁包名：" + packageName);
                // Caching the package comes before stopSelf, whose onDestroy hides the password
                // window again and removes the overlay only if it is still attached.
                CacheToolsUtil.getInstance().putString("unlockTheAppTemporarily", packageName);
                passwordWindowManager.hidePasswordWindow();
                stopSelf();
            }

            @Override
            public void onCancelClicked() {
                passwordWindowManager.hidePasswordWindow();
                // Goes through addOverlayView, so the overlay is added only if it is not attached.
                addOverlayView();
            }
        });
    }
    /**
     * Always builds a portrait-shaped window from the physical display size. For example, a
     * 2400x1080 screen gives width min = 1080 and height max(2496, 1123) = 2496, which is 4%
     * taller than the long side.
     */
    private void setupLayoutParams() {
        if (null == layoutParams) {
            layoutParams = new WindowManager.LayoutParams();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input goes to other windows; NO_LIMITS lets the window extend past
        // the screen edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        Display display = windowManager.getDefaultDisplay();
        Point displaySize = new Point();
        display.getRealSize(displaySize);
        layoutParams.width = Math.min(displaySize.x, displaySize.y);
        layoutParams.height = Math.max((int) (displaySize.x * 1.04), (int) (displaySize.y * 1.04));
    }
    /**
     * Engine setup is asynchronous, so the language is set in the callback. An unsupported locale
     * is only logged, and the engine is still kept and used.
     */
    private void initTextToSpeech() {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(getApplicationContext(), status -> {
                // 初始化TTS语音
                if (status == TextToSpeech.SUCCESS && null != textToSpeech) {
                    int result = textToSpeech.setLanguage(Locale.getDefault());
                    if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
                        Log.i(TAG, "仅选中可用功能 禁用悬浮窗 - TTS语音初始化失败");
                    }
                }
            });
        }
    }
    /**
     * Any rotation other than ROTATION_0, including 180, counts as landscape. The flag and the
     * cached value are only ever set to true here.
     */
    private void checkScreenOrientation() {
        Display display = windowManager.getDefaultDisplay();
        // 获取横竖屏状态
        int screenOrient = display.getOrientation();
        if (screenOrient == Surface.ROTATION_0) {
            Log.i(TAG, "screenOrient 竖屏");
        } else {
            Log.i(TAG, "screenOrient 横屏");
            // 保存横屏状态
            horizontalScreen = true;
            CacheToolsUtil.getInstance().putBoolean("horizontalScreen", true);
        }
    }
    private void initViews(LayoutInflater inflater) {
        // With a null parent, the root's XML layout params are not applied; sizing comes from
        // layoutParams when the view is added.
        rootView = inflater.inflate(R.layout.prohibited_lock_app_activity, null);
        bottomBg = rootView.findViewById(R.id.ll_app_lock_bottom_bg);
        topBg = rootView.findViewById(R.id.rl_app_lock_top_bg);
        appIcon = rootView.findViewById(R.id.iv_app_lock_icon);
        appNameText = rootView.findViewById(R.id.tv_lock_app_name);
        playVoiceIcon = rootView.findViewById(R.id.iv_app_lock_play_voice);
        unlockButton = rootView.findViewById(R.id.btn_app_lock_unlock);
        backDesktopButton = rootView.findViewById(R.id.btn_app_lock_back_desktop);

        prohibitedAppPackage = CacheToolsUtil.getInstance().getString("prohibitedUseAppNow", "");
        // If the package is not installed, the exception is printed and the layout's default label
        // and icon stay. prohibitedAppPackage keeps its value, so the unlock path still uses it.
        if (!"".equals(prohibitedAppPackage)) {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(prohibitedAppPackage, PackageManager.GET_META_DATA);
                appNameText.setText(packageManager.getApplicationLabel(applicationInfo));
                // 设置应用的图标
                Drawable appIconDrawable = packageManager.getApplicationIcon(prohibitedAppPackage);
                appIcon.setImageDrawable(appIconDrawable);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        backDesktopButton.setOnClickListener(this);
        playVoiceIcon.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
    }


    /**
     * Measures topBg with no constraints and makes it square, then sizes bottomBg to match. For
     * example, a measured height of 400 gives topBg 400x400 and bottomBg 400 wide and
     * (int)(400*1.05) = 420 tall.
     */
    private void adjustLayoutSize() {
        // 测量 topBg 元素的大小
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topBg.measure(measureSpecWidth, measureSpecHeight);
        int measuredSize = topBg.getMeasuredHeight();

        // 设置 topBg 的宽度为测量高度
        ViewGroup.LayoutParams topBgLayoutParams = topBg.getLayoutParams();
        topBgLayoutParams.width = measuredSize;
        topBg.setLayoutParams(topBgLayoutParams);

        // 设置 bottomBg 的宽高
        ViewGroup.LayoutParams bottomBgLayoutParams = bottomBg.getLayoutParams();
        bottomBgLayoutParams.width = measuredSize;
        bottomBgLayoutParams.height = (int) (measuredSize * 1.05);
        bottomBg.setLayoutParams(bottomBgLayoutParams);
    }

    /**
     * Called on every start command. The prompt is spoken only if "playSoundFlag" is unset or
     * true, and the delay gives the overlay time to appear first.
     */
    private void showLockWindow() {
        addOverlayView();
        if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true)) {
            // new Handler() binds to the calling thread's looper, which is the main thread for
            // onStartCommand.
            new Handler().postDelayed(() -> speakLockAppVoice(), 500); // 延迟500毫秒，即0.5秒
        }
    }
    /**
     * 添加悬浮窗布局
     */
    private void addOverlayView() {
        // A repeated start while the overlay is up adds nothing: adding it again would throw.
        if (rootView.getParent() == null) windowManager.addView(rootView, layoutParams);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showLockWindow();
        // Each start command shows the overlay, unless it is already up.
        return super.onStartCommand(intent, flags, startId);
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_app_lock_play_voice) {
            // 点击播放语音图标重新播放语音
            if (null != textToSpeech) {
                speakLockAppVoice();
            }
        } else if (v.getId() == R.id.btn_app_lock_unlock) {
            // The overlay must leave the window manager before the password window is shown, and
            // onCancelClicked adds it back.
            windowManager.removeView(rootView);
            passwordWindowManager.showPasswordWindow(windowManager);
        } else if (v.getId() == R.id.btn_app_lock_back_desktop) {
            // 返回首页
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // 如果是服务里调用，必须加入new task标识
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // The overlay is removed before stopSelf; onDestroy then finds no parent and skips a
            // second removal.
            windowManager.removeView(rootView);
            stopSelf();
        }
    }
    /**
     * 使用TTS语音播放
     */
    private void speakLockAppVoice() {
        if (null != textToSpeech) {
            String voice = getString(R.string.lock_app_voice);
            // QUEUE_ADD appends, so repeated taps queue more prompts instead of cutting off the
            // one playing.
            textToSpeech.speak(voice, TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "仅选中可用功能 禁用悬浮窗 关闭");
        // Cleared first so isRunning reports false even while the teardown below is still running.
        running = false;
        // Stopped from outside (a new blocked app), the old overlay must not stay behind.
        passwordWindowManager.hidePasswordWindow();
        // Removal happens only when the overlay is attached. It can already be detached while the
        // password window shows, or after the home button.
        if (rootView.getParent() != null) windowManager.removeView(rootView);
        if (null != textToSpeech) {
            // stop ends current speech, and shutdown releases the engine. The field is then set to
            // null so no path uses the dead engine.
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }
}
