/*
 * Shows a full-screen overlay over the app whose package name is cached under "prohibitedAppNow",
 * with that app's label and icon and buttons to play a spoken prompt, unlock with a password, or
 * go to the home screen. Each start command runs startLock, which rebuilds the views, sets the
 * window parameters and adds the overlay, then creates a PasswordWindowManager on the same
 * WindowManager and may speak the prompt. The unlock button removes the overlay and shows the
 * password window. Cancelling puts the overlay back, and a correct password caches the package
 * under "unlockTheAppTemporarily" and stops the service. Bound clients reach the instance through
 * LocalBinder, and onDestroy releases the TTS engine.
 */
package com.xq.shoujisuo.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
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

import com.xq.shoujisuo.aop.SingleClick;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.PasswordWindowManager;

import java.util.Locale;

/**
 * 应用限制锁定悬浮窗服务
 */
public class AppUsageLimitLockingService extends Service implements View.OnClickListener {
    private static final String TAG = "AppUsageLimitLockingService";
    private WindowManager windowManager;
    private View rootView;
    private LinearLayout topBackground;
    private LinearLayout bottomBackground;
    private AppCompatImageView appIcon;
    private AppCompatTextView appNameText;
    private AppCompatImageView playVoiceView;
    private AppCompatButton unlockButton;
    private PasswordWindowManager passwordWindowManager;
    private AppCompatButton backDesktopButton;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Read again in initViews on every start; it is the empty string when nothing is cached, and
     * on success it is what gets saved as the temporarily unlocked app.
     */
    private String lockedPackage;
    private TextToSpeech tts = null;
    /**
     * Only ever set to true, by checkOrientation, and it stays true for the life of this instance.
     */
    private boolean horizontalScreen = false;
    /**
     * A single binder per service instance; onBind hands it out so a bound client can call
     * getService and reach the accessors below.
     */
    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public AppUsageLimitLockingService getService() {
            return AppUsageLimitLockingService.this;
        }
    }

    // 获取限制（锁定）的应用包名
    public static String getLockedPackage(AppUsageLimitLockingService service) {
        return service.lockedPackage;
    }

    // 获取密码窗口管理器
    public static PasswordWindowManager getPasswordWindowManager(AppUsageLimitLockingService service) {
        return service.passwordWindowManager;
    }

    // 重新添加锁定界面
    public static void reattachOverlay(AppUsageLimitLockingService service) {
        service.attachOverlay();
    }

    private void attachOverlay() {
        // The attached check prevents adding the same view twice, which WindowManager rejects with
        // an exception. windowManager is still null before the first startLock, so nothing is
        // added then.
        if (windowManager != null && !rootView.isAttachedToWindow()) {
            windowManager.addView(rootView, layoutParams);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "应用限制锁定悬浮窗 启动");
    }

    /**
     * 当另一个组件想通过调用 startService(Intent) 来启动此服务时，系统会调用此方法 。
     * 一旦运行此方法，服务即会启动并可在后台无限期运行。 如果您实现此方法，则在服务工作完成后，需要由您通过调用 stopSelf() 或 stopService() 来停止服务。
     * （如果您只想提供绑定，则无需实现此方法。）
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command rebuilds the overlay from scratch, so starting the service again
        // while it runs refreshes the locked app shown.
        startLock();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化 布局
     */
    private void initViews(LayoutInflater inflate) {
        rootView = inflate.inflate(R.layout.count_down_lock_app_activity, null);
        bottomBackground = rootView.findViewById(R.id.ll_app_lock_bottom_bg);
        topBackground = rootView.findViewById(R.id.rl_app_lock_top_bg);
        appIcon = rootView.findViewById(R.id.iv_app_lock_icon);
        appNameText = rootView.findViewById(R.id.tv_lock_app_name);
        playVoiceView = rootView.findViewById(R.id.iv_app_lock_play_voice);
        unlockButton = rootView.findViewById(R.id.btn_app_lock_unlock);
        backDesktopButton = rootView.findViewById(R.id.btn_app_lock_back_desktop);

        // 获取 设置锁定的 应用包名
        lockedPackage = CacheToolsUtil.getInstance().getString("prohibitedAppNow", "");

        if (!"".equals(lockedPackage)) {
            // 获取 应用 的名字和 图标
            PackageManager pm = getApplicationContext().getPackageManager();
            // If the package is not installed, the exception is only printed. The label is set
            // before the icon, so a failure on the icon alone still leaves the name shown.
            try {
                appNameText.setText(pm.getApplicationLabel(pm.getApplicationInfo(lockedPackage, PackageManager.GET_META_DATA)));
                appIcon.setImageDrawable(pm.getApplicationIcon(lockedPackage));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        backDesktopButton.setOnClickListener(this);
        playVoiceView.setOnClickListener(this);
        unlockButton.setOnClickListener(this);

    }

    /**
     * 初始化密码窗口
     */
    private void initPasswordWindow() {
        passwordWindowManager = new PasswordWindowManager(AppUsageLimitLockingService.this, windowManager, new PasswordWindowManager.PasswordCallback() {
            // 点击取消按钮
            @Override
            public void onCancelClicked() {
                // Unlocking removed the overlay before the password window appeared, so cancelling
                // hides the password window and adds the overlay back to restore the lock.
                getPasswordWindowManager(AppUsageLimitLockingService.this).hidePasswordWindow();
                AppUsageLimitLockingService.reattachOverlay(AppUsageLimitLockingService.this);
            }

            // 密码输入正确, 本地保存临时解锁的应用
            @Override
            public void onPasswordSuccess() {
                // The overlay is already detached at this point, because the unlock click removed
                // it, and stopSelf leads to onDestroy, which shuts down TTS.
                CacheToolsUtil.getInstance().putString("unlockTheAppTemporarily", getLockedPackage(AppUsageLimitLockingService.this));
                stopSelf();
            }
        });
    }

    /**
     * 初始化 文字转语音 TTS对象
     */
    private void initTts() {
        // The engine is created once per service instance and reused on later starts; its init
        // callback arrives asynchronously.
        if (tts == null) {
            //参数Context,TextToSpeech.OnInitListener
            tts = new TextToSpeech(this.getApplicationContext(), this::onTtsInit);
        }
    }

    /**
     * 文字转语音初始化
     */
    private void onTtsInit(int status) {
        // TTS 初始化
        if (status == TextToSpeech.SUCCESS) {
            if (tts != null) {
                int supported = tts.setLanguage(Locale.getDefault());
                // Any result other than the language or country being available is only logged.
                // tts stays non-null, so speak is still attempted later.
                if ((supported != TextToSpeech.LANG_AVAILABLE)
                        && (supported != TextToSpeech.LANG_COUNTRY_AVAILABLE)) {
                    Log.i(TAG, "应用限制锁定界面 - TTS语音初始化失败");
                }
            }
        }
    }

    /**
     * 播放锁定提示语音
     */
    private void playLockVoice() {
        if (tts != null) {
            // QUEUE_ADD appends to the speech queue, so repeated requests play one after another
            // rather than cutting each other off.
            tts.speak(getString(R.string.lock_app_voice), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
        }
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_app_lock_play_voice) {
            if (tts != null) {
                tts.speak(getString(R.string.lock_app_voice), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
            }

        } else if (v.getId() == R.id.btn_app_lock_unlock) {
            // 点击了解锁按钮
            windowManager.removeView(rootView);
            Log.i("PasswordWindowManager", "启动临时锁/全天锁限制应用时密码锁定窗口");
            passwordWindowManager.showPasswordWindow();
        } else if (v.getId() == R.id.btn_app_lock_back_desktop) {
            // 返回手机 桌面
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            windowManager.removeView(rootView);
            // 关闭 AppUsageLimitLockingService 服务, 再次显示 需要 再次调用
            stopService(new Intent(getApplicationContext(), AppUsageLimitLockingService.class));
        }
    }

    /**
     * 锁定界面大小调整
     */
    private void adjustLayoutSize() {
        // Measuring with UNSPECIFIED gives the top area's natural height, which is then used as
        // the width of both areas. For example, a measured height of 400 px makes the top area 400
        // px wide and the bottom area 400 px wide and 420 px tall.
        int ww = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topBackground.measure(ww, hh);
        // 获取高度
        int measuredHeight = topBackground.getMeasuredHeight();


        ViewGroup.LayoutParams layoutParams = topBackground.getLayoutParams();
        layoutParams.width = measuredHeight;
        topBackground.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = bottomBackground.getLayoutParams();
        layoutParams2.width = measuredHeight;
        layoutParams2.height = (int) (measuredHeight * 1.05);
        bottomBackground.setLayoutParams(layoutParams2);
    }

    /**
     * 窗口参数设置
     */
    private void setupWindowParams() {

        // The parameters object is reused across restarts of the lock, and its fields are
        // overwritten below.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }

        // 窗口类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // TYPE_APPLICATION_OVERLAY is the overlay type allowed from Android O onward, and
            // older releases use TYPE_SYSTEM_ALERT.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // NOT_FOCUSABLE keeps key focus away from the overlay, while touches inside its bounds
        // still reach its buttons. The layout flags let the window extend over the system decor.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        int x = dm.widthPixels;
        int y = dm.heightPixels;
        // Taking min and max always gives a portrait-shaped window. For example, landscape metrics
        // of 2400x1080 still produce a width of 1080 and a height of 2400.
        int width = Math.min(x, y);
        int height = Math.max(x, y);

        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // The view is attached before adjustLayoutSize runs, and the size changes made there take
        // effect through setLayoutParams on the attached view.
        attachOverlay();
    }

    // 检测屏幕方向
    private void checkOrientation() {
        // Any rotation other than ROTATION_0, including 180, is treated as landscape. The flag is
        // cached as true but is never written back to false here.
        if (windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_0) {
            Log.i(TAG, " 竖屏状态");
        } else {
            Log.i(TAG, " 横屏状态");
            horizontalScreen = true;
            CacheToolsUtil.getInstance().putBoolean("horizontalScreen", true);
        }
    }

    /**
     * 启动锁定操作
     */
    private void startLock() {

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // On a repeated start the old root is removed before a new one is inflated; otherwise it
        // would stay on screen with no reference left to remove it.
        if (rootView != null && rootView.isAttachedToWindow()) {
            windowManager.removeView(rootView);
        }
        initViews(LayoutInflater.from(this));

        checkOrientation();


        setupWindowParams();

        initPasswordWindow();

        adjustLayoutSize();

        initTts();

        // Speech is on by default when the preference has never been stored.
        boolean playSound = CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true);
        if (playSound) {
            // The 500 ms delay gives the asynchronous TTS setup time to finish before speak is
            // called; the no-argument Handler posts to this thread's looper.
            new Handler().postDelayed(() -> playLockVoice(), 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "应用限制锁定悬浮窗 关闭");
        // 在 结束时候释放 一定要

        if (tts != null) {
            // Stopping and shutting down releases the engine, and clearing the field keeps
            // playLockVoice from using it after destruction.
            tts.stop();
            tts.shutdown();
            tts = null;
        }

    }

}
