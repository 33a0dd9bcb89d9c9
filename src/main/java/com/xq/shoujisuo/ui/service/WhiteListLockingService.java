/*
 * Runs a foreground service that covers the screen with an overlay naming a blocked app, speaks a
 * lock prompt, and hands off to a password window for temporary unlocking. start either launches
 * the service with the package in an intent, or, when an instance is already live, posts a target
 * switch to the main thread. Both paths end in showLockedApp, which caches the package under
 * "prohibitedUseAppNow", fills in label and icon, attaches the overlay and may queue speech.
 * Clicks pass a debounce keyed by method and argument before handleViewClick acts. A correct
 * password caches the package under "unlockTheAppTemporarily" and stops the service, whose
 * onDestroy detaches the overlay and releases speech.
 */
package com.xq.shoujisuo.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationCompat;

import com.xq.shoujisuo.aop.SingleClick;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.aop.SingleClickAspect;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.PasswordWindowManager;
import com.xq.shoujisuo.utils.SystemUtils;

import java.lang.annotation.Annotation;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

import timber.log.Timber;

/**
 * 应用白名单锁定服务
 * 功能：
 * 1. 显示锁定悬浮窗
 * 2. TTS语音播报
 * 3. 密码解锁窗口
 * 4. 临时解锁应用
 * 5. 横竖屏检测
 */
public class WhiteListLockingService extends Service implements View.OnClickListener {
    private static final String TAG = "WhiteListLockingService";
    private static final String CHANNEL_ID = "white_list_lock";
    private static final int NOTIFICATION_ID = 1007;
    /**
     * Intent key that onStartCommand reads; when absent or empty the cached "prohibitedUseAppNow"
     * value is used instead.
     */
    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";

    /**
     * Set in onCreate and cleared in onDestroy; start reads both to decide whether to reuse the
     * live service instead of starting it again.
     */
    private static WhiteListLockingService instance;
    private static boolean running = false;

    // 视图相关
    private WindowManager windowManager;
    /**
     * Inflated once in initViews and reused for every attach and detach; whether it is attached is
     * judged only by whether it has a parent.
     */
    private View floatingView;
    private LinearLayout topBg, bottomBg;
    private AppCompatImageView appIconView, playVoiceView;
    private AppCompatTextView appNameView;
    private AppCompatButton unlockButton, backDesktopButton;

    // 状态管理
    private String currentPackage;
    /**
     * Package last queued for speech, so re-showing the same target does not speak again.
     */
    private String lastSpokenPackage;
    /**
     * Only ever set to true, by checkOrientation when the display rotation is non-zero; nothing
     * here resets it.
     */
    private boolean horizontalScreen = false;

    // 组件
    private TextToSpeech textToSpeech = null;
    private PasswordWindowManager passwordWindowManager;
    /**
     * Main-looper handler used for delayed speech and for target switches posted by start from
     * other threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built by initLayoutParams and kept for every later addView, so later size changes of the
     * display are not picked up.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * 启动服务并锁定指定应用
     *
     * @param context     上下文
     * @param packageName 要锁定的应用包名
     */
    public static void start(Context context, String packageName) {
        if (context == null) return;
        // 服务已运行时，直接切换锁定目标，不再重复启动服务。
        if (running && instance != null) {
            // The switch is posted because it touches views and the window manager; instance is
            // read again inside since onDestroy may have cleared it before the post runs.
            instance.handler.post(() -> {
                WhiteListLockingService current = instance;
                if (current != null) {
                    current.showLockedApp(packageName);
                }
            });
            return;
        }
        // On a fresh start the package name is put into the intent. When it is missing,
        // onStartCommand falls back to the cached "prohibitedUseAppNow" value, which initViews also reads.
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, WhiteListLockingService.class);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // After startForegroundService the service must call startForeground promptly,
                // which onCreate does on the same API levels.
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }
        } catch (Exception e) {
            // Any exception from starting is logged and swallowed, so callers get no signal that
            // the lock did not appear.
            Log.e(TAG, "启动 WhiteListLockingService 失败", e);
        }
    }

    /**
     * 切换悬浮窗显示的目标应用。
     */
    private void showLockedApp(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        // Same target already on screen means nothing to refresh or speak; the same package with
        // the overlay detached, as after the unlock button, passes through and re-attaches it.
        if (packageName.equals(currentPackage) && isFloatingViewAttached()) {
            return;
        }
        currentPackage = packageName;
        // Cached so a recreated service can recover the target in initViews and onStartCommand.
        CacheToolsUtil.getInstance().putString("prohibitedUseAppNow", packageName);
        updateAppInfo(packageName);
        addFloatingView();
        playVoiceIfNeeded();
    }

    /**
     * 根据包名更新应用名称和图标到悬浮窗。
     */
    private void updateAppInfo(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            // An unknown package lands in the catch, which shows the raw package name and this
            // app's launcher icon instead.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appNameView.setText(pm.getApplicationLabel(applicationInfo));
            appIconView.setImageDrawable(pm.getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            appNameView.setText(packageName);
            appIconView.setImageResource(R.mipmap.launcher_ic);
        }
    }

    /**
     * Static accessors used by the password callback to reach this instance's views and window
     * manager.
     */
    public static AppCompatTextView getAppNameView(WhiteListLockingService service) {
        return service.appNameView;
    }

    public static PasswordWindowManager getPasswordWindowManager(WhiteListLockingService service) {
        return service.passwordWindowManager;
    }

    // 初始化悬浮窗参数
    private void initLayoutParams() {
        // Reused when already built, so the fields below overwrite the earlier values.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        // 设置悬浮窗类型，根据Android版本适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0及以上版本使用 TYPE_APPLICATION_OVERLAY
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            // Android 8.0以下使用 TYPE_PHONE
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // 设置标志
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | // 不获取焦点
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; // 允许窗口超出屏幕边界

        // 设置方向
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        layoutParams.x = 0;
        layoutParams.y = 0;

        // 设置窗口尺寸
        Display currentDisplay = windowManager.getDefaultDisplay();
        Point size = new Point();

        // 使用 Display.getRealSize 获取完整屏幕大小
        currentDisplay.getRealSize(size);

        // 宽取短边，高取长边的 1.04 倍
        int windowWidth = Math.min(size.x, size.y);
        // Height scales both sides by 1.04 before taking the larger. Example: a 1080×2400 screen
        // gives width 1080 and height max(1123, 2496) = 2496; rotated to 2400×1080 it gives the
        // same 1080×2496.
        int windowHeight = Math.max((int) (size.x * 1.04), (int) (size.y * 1.04));
        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Foreground setup runs first so the requirement from startForegroundService is met before
        // view and speech setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            startForeground(NOTIFICATION_ID, createNotification());
        }
        Log.i(TAG, "仅选中可用功能 禁用悬浮窗 启动");
        // Published before views are built; a start call arriving now posts a switch, and that
        // post runs only after onCreate returns on the main thread.
        instance = this;
        running = true;

        // 初始化窗口管理器
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // 初始化组件
        initViews(LayoutInflater.from(this));
        initPasswordWindow();
        initTextToSpeech();
        checkOrientation();
        // initLayoutParams needs windowManager from above, and adjustViewSize needs topBg and
        // bottomBg from initViews.
        initLayoutParams();
        adjustViewSize();
    }

    private void initPasswordWindow() {
        // The callback runs after the unlock button has detached the overlay and shown this
        // password window.
        passwordWindowManager = new PasswordWindowManager(this, windowManager, new PasswordWindowManager.PasswordCallback() {
            @Override
            public void onPasswordSuccess() {
                // 使用应用名称获取包名，获取不到时取桌面顶部应用
                String appName = getAppNameView(WhiteListLockingService.this).getText().toString();
                // The locked package comes first. Without it, the package is looked up by the
                // displayed name, then the app on top of the launcher is used. The result may
                // still be null and is cached as is.
                String newPackage = currentPackage;
                if (newPackage == null || newPackage.isEmpty()) {
                    newPackage = SystemUtils.getPackageNameByAppName(getApplicationContext(), appName);
                }
                if (newPackage == null) {
                    newPackage = SystemUtils.getLauncherTopApp(getApplicationContext());
                }
                Log.i(TAG, "当前临时解锁包名：" + newPackage);
                // stopSelf ends the service; onDestroy then detaches the overlay if still attached
                // and releases the speech engine.
                CacheToolsUtil.getInstance().putString("unlockTheAppTemporarily", newPackage);
                stopSelf();
            }

            @Override
            public void onCancelClicked() {
                // Cancelling hides the password window and re-attaches the lock overlay the unlock
                // click removed.
                getPasswordWindowManager(WhiteListLockingService.this).hidePasswordWindow();
                showWindowForService(WhiteListLockingService.this);
            }
        });
    }

    private void initTextToSpeech() {
        if (textToSpeech == null) {
            // Engine startup is asynchronous; onTtsInit reports the result later, and speak calls
            // are only guarded by the null check.
            textToSpeech = new TextToSpeech(getApplicationContext(), this::onTtsInit);
        }
    }

    public static boolean isRunning() {
        return running;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Callers that bind get a LocalBinder and can reach this instance directly in the same
        // process.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 从 Intent 获取包名
        String packageName = null;
        if (intent != null) {
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        }

        // 如果没有传入包名，尝试从缓存获取
        if (packageName == null || packageName.isEmpty()) {
            // The cache default is "", so a never-set key still fails the emptiness check below.
            packageName = CacheToolsUtil.getInstance().getString("prohibitedUseAppNow", "");
        }

        if (packageName != null && !packageName.isEmpty()) {
            showLockedApp(packageName);
        } else if (!isFloatingViewAttached()) {
            // With no package from either source the overlay is still attached, showing whatever
            // initViews left in it.
            addFloatingView();
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "仅选中可用功能 禁用悬浮窗 关闭");
        // Cleared first, so any start call from here on launches a new service instead of posting
        // to this one.
        running = false;
        instance = null;
        if (floatingView != null && floatingView.getParent() != null && windowManager != null) {
            // removeViewImmediate detaches synchronously before the service goes away.
            windowManager.removeViewImmediate(floatingView);
        }
        if (textToSpeech != null) {
            // stop drops queued speech, shutdown releases the engine, and the null blocks later
            // click-triggered speech.
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    private boolean isFloatingViewAttached() {
        return floatingView != null && floatingView.getParent() != null;
    }

    /**
     * 创建前台服务通知。
     */
    private Notification createNotification() {
        // Uses CHANNEL_ID, which createNotificationChannel registers just before on API 26 and
        // above.
        return new NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle("应用白名单").setContentText("应用白名单锁定服务正在运行").setSmallIcon(R.mipmap.launcher_ic).build();
    }

    /**
     * 创建前台服务通知渠道，仅在 API 26 及以上版本生效。
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的用户可见名称。
            CharSequence name = "应用白名单服务";
            // 将此通道的重要性设置为较低，这意味着在显示此通道中的通知时不会发出声音。
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Low importance shows the ongoing notification without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            NotificationManager service = getSystemService(NotificationManager.class);
            if (service != null) {
                service.createNotificationChannel(channel);
            }
        }
    }


    // 检查并设置屏幕方向
    private void checkOrientation() {
        // 获取屏幕方向，0 为竖屏
        int orient = windowManager.getDefaultDisplay().getOrientation();
        // Any non-zero rotation is treated as landscape, including the upside-down rotation.
        if (orient == 0) {
            Log.i(TAG, "screenOrient 竖屏");
        } else {// 横屏
            Log.i(TAG, "screenOrient 横屏");
            horizontalScreen = true;
            CacheToolsUtil.getInstance().putBoolean("horizontalScreen", true);
        }
    }

    private void initViews(LayoutInflater inflater) {
        // Inflated without a parent; its size comes from the window layout parameters passed to
        // addView.
        floatingView = inflater.inflate(R.layout.prohibited_lock_app_activity, null);

        bottomBg = floatingView.findViewById(R.id.ll_app_lock_bottom_bg);
        topBg = floatingView.findViewById(R.id.rl_app_lock_top_bg);
        appIconView = floatingView.findViewById(R.id.iv_app_lock_icon);
        appNameView = floatingView.findViewById(R.id.tv_lock_app_name);
        playVoiceView = floatingView.findViewById(R.id.iv_app_lock_play_voice);
        unlockButton = floatingView.findViewById(R.id.btn_app_lock_unlock);
        backDesktopButton = floatingView.findViewById(R.id.btn_app_lock_back_desktop);

        // 从缓存获取当前被锁应用
        currentPackage = CacheToolsUtil.getInstance().getString("prohibitedUseAppNow", "");
        // On an empty cache, or a package not found below, label and icon keep their layout
        // defaults.
        if (!"".equals(currentPackage)) {
            PackageManager pm = getApplicationContext().getPackageManager();
            try {
                ApplicationInfo applicationInfo;
                applicationInfo = pm.getApplicationInfo(currentPackage, PackageManager.GET_META_DATA);
                appNameView.setText(pm.getApplicationLabel(applicationInfo));
                appIconView.setImageDrawable(pm.getApplicationIcon(currentPackage));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // All three views share onClick, which goes through the debounce before handleViewClick.
        backDesktopButton.setOnClickListener(this);
        playVoiceView.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
    }

    // TTS初始化回调
    private void onTtsInit(int status) {
        if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
            int res = textToSpeech.setLanguage(Locale.getDefault());
            // Only these two results count as success; every other setLanguage result is logged.
            if (res != TextToSpeech.LANG_AVAILABLE && res != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                Log.i(TAG, "仅选中可用功能 禁用悬浮窗 - TTS语音初始化失败");
            }
        }
    }

    // 播放锁定提示音
    private void speakLockMessage() {
        if (textToSpeech != null) {
            // QUEUE_ADD appends behind any speech already queued instead of cutting it off.
            textToSpeech.speak(getString(R.string.lock_app_voice), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
        }
    }

    private boolean shouldPlayVoice() {
        // Defaults to true, so speech is on until the flag is stored as false.
        if (!CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true)) {
            return false;
        }
        // Example: locking A speaks, showing A again stays silent, locking B speaks; a null
        // package always speaks.
        return currentPackage == null || !currentPackage.equals(lastSpokenPackage);
    }

    private void playVoiceIfNeeded() {
        if (!shouldPlayVoice()) {
            return;
        }
        // Recorded before the delay so a second call within the 500 ms does not queue a second
        // prompt.
        lastSpokenPackage = currentPackage;
        // 延迟 500 毫秒后播报
        handler.postDelayed(this::speakLockMessage, 500L);
    }

    private void removeFloatingView() {
        if (isFloatingViewAttached()) {
            // removeView detaches asynchronously, unlike the immediate removal in onDestroy.
            windowManager.removeView(floatingView);
        }
    }

    //==========================================
    // View.OnClickListener 实现
    //==========================================

    @Override
    @SingleClick
    public void onClick(View v) {
        try {
            // A join point is built for each click, carrying this service and the clicked view as
            // the argument.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
            // The annotation is looked up by reflection on the first click only, then cached in a
            // static field.
            Annotation annotation = singleClickAnnotation;
            if (annotation == null) {
                annotation = WhiteListLockingService.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                singleClickAnnotation = annotation;
            }
            onClickAroundAdvice(this, v, joinPoint, aspect, proceedingJoinPoint, (SingleClick) annotation);
        } catch (Throwable throwable) {
            // Any Throwable, checked or not, is rethrown unchanged without being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    private static void createJoinPoints() {
        Factory factory = new Factory("WhiteListLockingService.java", WhiteListLockingService.class);
        // Static join point describing onClick(View); its signature supplies the class and method
        // names in the debounce key.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.xq.shoujisuo.ui.service.WhiteListLockingService", "android.view.View", "v", "", "void"), 396);
    }

    /**
     * 调整背景区域尺寸
     */
    private void adjustViewSize() {
        // UNSPECIFIED specs let topBg report its natural size with no parent limit.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topBg.measure(widthMeasureSpec, heightMeasureSpec);
        int topBgHeight = topBg.getMeasuredHeight();

        ViewGroup.LayoutParams layoutParams = topBg.getLayoutParams();
        // 设置新的宽度值
        layoutParams.width = topBgHeight;
        // 将更新后的 LayoutParams 应用到布局
        topBg.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = bottomBg.getLayoutParams();
        // 设置新的宽度值
        layoutParams2.width = topBgHeight;
        // Both backgrounds take topBg's measured height as width. Example: a measured height of
        // 400 makes topBg 400 wide and bottomBg 400×420.
        layoutParams2.height = (int)(topBgHeight * 1.05);
        // 将更新后的 LayoutParams 应用到布局
        bottomBg.setLayoutParams(layoutParams2);
    }

    // 通过 AOP 为点击事件添加防抖动处理，减少短时间内的重复触发。
    private static JoinPoint.StaticPart onClickStaticPart;
    private static Annotation singleClickAnnotation;

    static {
        // Runs at class load, so onClickStaticPart exists before any click.
        createJoinPoints();
    }

    private static final void onClickAroundAdvice(WhiteListLockingService whiteListLockingService, View view, JoinPoint joinPoint, SingleClickAspect singleClickAspect, ProceedingJoinPoint proceedingJoinPoint, SingleClick singleClick) {

        // 获取需要作用的方法
        Signature methodPoint = (MethodSignature) proceedingJoinPoint.getSignature();
        String className = methodPoint.getDeclaringType().getName();
        // 获取方法的名称
        String methodName = methodPoint.getName();

        // Key example: the class name, ".onClick(", then the clicked view's string form and ")",
        // so different views give different keys.
        StringBuilder builder = new StringBuilder(className + "." + methodName);
        builder.append("(");
        // 遍历整个方法的参数，并一一遍历
        Object[] args = proceedingJoinPoint.getArgs();
        for (int index = 0; index < args.length; index++) {
            // 获取当前参数的值
            Object arg = args[index];
            if (index == 0) builder.append(arg);
            else builder.append(", ").append(arg);
        }
        builder.append(")");

        // 由方法名和参数值组成的点击标记
        String key = builder.toString();

        // 判断是否快速点击
        long currentTimeMillis = System.currentTimeMillis();
        // Last click time and tag live on the aspect instance from aspectOf, not on this service.
        long diffTime = currentTimeMillis - SingleClickAspect.ajc$inlineAccessFieldGet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTime(singleClickAspect);
        // Suppressed only when both within the interval and the same key. Example with 1000 ms:
        // clicks on one view at 0, 300, 600 and 1200 run at 0 and 1200; a different view at 300
        // runs at once.
        if (diffTime < singleClick.value()
                && key.equals(SingleClickAspect.ajc$inlineAccessFieldGet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTag(singleClickAspect))) {
            // 不执行原方法

            // 快速点击跟踪日志
            Timber.tag("SingleClick");
            // Timber.tag applies only to this next log call.
            Timber.i("%s 毫秒内发生快速点击：%s", singleClick.value(), key);
            return;
        }

        // 记录最后一次点击事件的时间和标记
        SingleClickAspect.ajc$inlineAccessFieldSet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTime(singleClickAspect, currentTimeMillis);
        // Suppressed clicks return before this, so the interval counts from the last click that
        // ran.
        SingleClickAspect.ajc$inlineAccessFieldSet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTag(singleClickAspect, key);

        handleViewClick(whiteListLockingService, view, proceedingJoinPoint);
    }

    private static final void handleViewClick(WhiteListLockingService service, View view, JoinPoint joinPoint) {
        // This button speaks on every click, ignoring playSoundFlag and lastSpokenPackage.
        if (view.getId() == R.id.iv_app_lock_play_voice) {
            // 播放语音
            if (service.textToSpeech != null) {
                service.textToSpeech.speak(service.getString(R.string.lock_app_voice), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
            }
        } else if (view.getId() == R.id.btn_app_lock_unlock) {
            // 隐藏锁定窗口
            service.removeFloatingView();
            // The overlay is detached before the password window shows; cancel re-attaches it and
            // success stops the service.
            Log.i("PasswordWindowManager", "开启应用白名单密码锁定窗口");
            // 显示密码输入框
            service.passwordWindowManager.showPasswordWindow();
        } else if (view.getId() == R.id.btn_app_lock_back_desktop) {
            // 返回桌面
            Intent it = new Intent("android.intent.action.MAIN");
            // NEW_TASK is needed because the home activity is started from a Service rather than
            // an Activity.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addCategory("android.intent.category.HOME");
            // The overlay is removed 500 ms after the home screen is requested; the service keeps
            // running, so a later start can attach it again.
            service.startActivity(it);
            // 主线程Handler
            final Handler handler = new Handler(Looper.getMainLooper());
            // 延迟操作
            handler.postDelayed(service::removeFloatingView, 500L);
        }
    }

    /**
     * Static entry the password callback uses to re-attach the overlay.
     */
    public static void showWindowForService(WhiteListLockingService service) {
        service.addFloatingView();
    }

    private void addFloatingView() {
        // Returns early when already attached, so repeated calls never add the view twice.
        if (isFloatingViewAttached()) {
            return;
        }
        if (layoutParams == null) {
            initLayoutParams();
        }
        windowManager.addView(floatingView, layoutParams);
    }

    // 不声明受检异常地重新抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked throwable escapes without a throws clause; the
        // return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    public class LocalBinder extends Binder {
        public WhiteListLockingService getService() {
            // Returns the enclosing service instance for callers bound in the same process.
            return WhiteListLockingService.this;
        }
    }

    /**
     * Created with each service instance and returned by every onBind call.
     */
    private final LocalBinder binder = new LocalBinder();

}
