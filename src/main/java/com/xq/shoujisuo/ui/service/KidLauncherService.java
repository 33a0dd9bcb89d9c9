/*
 * Runs a foreground service that covers the screen with a full-screen overlay launcher of approved
 * apps, counts usage time while one of those apps is open, and swaps in a lock overlay when the
 * time budget runs out or the battery is low. onStartCommand loads settings and starts the timer
 * once, then builds the overlays right away if the device is unlocked, or later from an unlock
 * broadcast. UsageTimerThread ticks every 200 ms, adds one second of usage per five ticks while
 * overlayHidden is false, saves the total and sends message 1 to the main-thread handler, which
 * calls checkTopApp. checkTopApp enforces the approved-app list, the time limit and the battery
 * threshold. The exit, settings, add-app and unlock buttons go through a password window whose
 * success callback acts on pendingStage; overlayHidden, lockState and appLaunchPending are shared
 * by the timer thread, the click handlers and the foreground check.
 */
package com.xq.shoujisuo.ui.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import lib.floating.window.touch.FloatingTouchListener;
import app.bean.AppBean;
import app.bean.AppCacheBean;
import lib.floating.window.listener.app.AppLaunchListener;

import com.google.gson.Gson;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.activity.KidLauncherSettingActivity;
import com.xq.shoujisuo.ui.activity.KidUseAppActivity;
import com.xq.shoujisuo.ui.adapter.KidAppPagerAdapter;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.CallStateHelper;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.GlobalToast;
import com.xq.shoujisuo.utils.PasswordWindowManager;
import com.xq.shoujisuo.utils.ServiceUtil;
import com.xq.shoujisuo.utils.SystemUtils;
import com.xq.shoujisuo.utils.VolumeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 儿童桌面
 */
public class KidLauncherService extends Service implements View.OnClickListener, AppLaunchListener {



    /**
     * Becomes true 3 s after launchApp starts an app, or 1 s after dialContact places a call.
     * checkTopApp reads the foreground package only while it is true, and clears it when it sends
     * the user back home from an app that is not approved.
     */
    public static boolean appLaunchPending;

    /**
     * Launcher and lock views are both added with lockParams as full-screen overlays; the
     * countdown view is a small draggable window with its own countdownParams.
     */
    private View launcherView/*启动器试图*/,countdownView/*倒计时试图*/,lockView/*锁定试图*/;
    private WindowManager.LayoutParams countdownParams, lockParams;
    private FloatingTouchListener countdownDragListener;
    private BatteryManager batteryManager;
    private int batteryLevel = 100;
    private TextView timeText;
    /**
     * Seconds counted against utilityMinutes. The timer thread saves it under
     * kidLauncherUsedDuration every second, and it is reset to 0 by the unlock and exit password
     * stages.
     */
    private long usedDurationSeconds;
    private int columnCount;
    private WindowManager windowManager;
    private RelativeLayout emptyLayout;
    private LinearLayout contentLayout, dotsLayout;
    private ViewPager2 viewPager;
    private KidAppPagerAdapter pagerAdapter;
    private List<AppBean> appList;
    private TextView addAppButton;
    private ImageView exitButton, callButton, settingButton;
    private TextView callText;
    private Gson gson;
    private PackageManager packageManager;
    /**
     * Loop condition for the timer thread and guard for the handler; onDestroy clears it first so
     * neither keeps running after teardown.
     */
    private boolean running = true;

    private static final String TAG = "KidLauncherService";
    private static final String kidLauncherName = "kid_launcher";
    private static final int NOTIFICATION_ID = 1004;
    /**
     * Reset to 0 once the low-battery lock fires, so it does not fire again on every tick;
     * reloadSettings reads the saved value back.
     */
    private int lowBatteryThreshold = 20;
    private PasswordWindowManager passwordManager;
    /**
     * Values stored in pendingStage so the shared password callback knows which protected action
     * the user asked for.
     */
    private final int STAGE_EXIT = 0, STAGE_SETTING = 1, STAGE_ADD_APP = 2, STAGE_UNLOCK = 3;
    private AppCompatImageView callPhoneButton,playVoiceButton;
    private int utilityMinutes = 30;
    /**
     * While true the timer counts nothing. addOverlayView sets it whenever an overlay is attached,
     * and launchApp clears it when an app is started and the countdown is shown.
     */
    private boolean overlayHidden = false;
    private AppCompatTextView lockTitle;
    private AppCompatButton unlockButton;
    /**
     * Restored from kidLauncherLockState in initServices, so a service restart after the limit was
     * hit opens straight onto the lock view.
     */
    private boolean lockState = false;
    /**
     * Last alpha applied to the countdown background; applyCountdownTransparency compares it with
     * the saved setting and rebuilds the tint only when they differ.
     */
    private float transparency = 0.5f;
    private UsageTimerThread usageTimer;
    private LinearLayout countdownBackground;
    private boolean callEnabled = false;
    private TextToSpeech tts;
    private final LocalBinder binder = new LocalBinder();
    private BroadcastReceiver unlockReceiver;
    private int pendingStage = 0;
    private String contactsNumber;
    /**
     * Guards initViews so the overlays are inflated and attached once, whether it is called from
     * onStartCommand or from the unlock receiver.
     */
    private boolean initialized = false;
    /**
     * Makes later onStartCommand calls return early, so the timer thread, the TTS engine and the
     * overlays are not created twice.
     */
    private boolean started = false;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && isRunning(KidLauncherService.this)) checkTopApp();
        }
    };

    /**
     * Lets a component in the same process that binds to the service get the running instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public KidLauncherService getService() {
            return KidLauncherService.this;
        }
    }

    public KidLauncherService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Puts the service in the foreground on O and later, where createNotification returns a
        // real notification; on older versions it returns null and this call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForeground(NOTIFICATION_ID, createNotification());
    }

    @Override
    public void onDestroy() {
        // Cleared before anything else so the timer loop ends and any message 1 still queued is
        // ignored by the handler.
        running = false;
        handler.removeCallbacksAndMessages(null);

        if (usageTimer != null) usageTimer.interrupt();
        if (tts != null) tts.shutdown();

        // Normally the receiver has already unregistered itself and set the field to null; any
        // exception from unregistering here is swallowed so teardown goes on.
        if (unlockReceiver != null) {
            try {
                unregisterReceiver(unlockReceiver);
            } catch (Exception ignored) {
            }
            unlockReceiver = null;
        }

        hideAllViews();
        stopSelf();
        super.onDestroy();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // started becomes true once services are initialized. In the locked path, view creation
        // happens from the unlock receiver instead.
        if (started) {
            Log.i(TAG, "服务已初始化，忽略重复 onStartCommand");
            return START_STICKY;
        }
        // Repeats the foreground call on the first start command, before initialization, for a
        // start made through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForeground(NOTIFICATION_ID, createNotification());

        initServices();
        started = true;
        // Overlays cannot be shown while the keyguard is up, since addOverlayView refuses them, so
        // view creation waits for the unlock broadcast.
        if (isDeviceUnlocked()) {
            Log.i(TAG, "已解锁，直接显示悬浮窗");
            initViews();
        } else {
            Log.i(TAG, "未解锁，注册解锁广播，暂不显示悬浮窗");
            registerUnlockReceiver();
        }

        return START_STICKY;
    }

    /**
     * Order matters: windowManager must exist before the password manager and the countdown drag
     * listener take it, and the views must be inflated before setupOverlayParams attaches one.
     * setupPager runs last, after the launcher is already attached, to fill it.
     */
    private void initViews() {
        if (initialized) return;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);

        setupLauncherView(inflater);
        setupPasswordWindow();
        setupLockView(inflater);
        setupCountdownView(inflater);
        setupOverlayParams();

        setupPager();
        initialized = true;
    }

    /**
     * Runs before any view exists. The timer starts here, but its messages do nothing until
     * initialized is true, and overlayHidden is set true so no time is counted until an app is
     * launched.
     */
    private void initServices() {
        CallStateHelper.init(this);
        lowBatteryThreshold = CacheToolsUtil.getInstance().getInt("kidLauncherLowBattery", 20);
        utilityMinutes = CacheToolsUtil.getInstance().getInt("kidLauncherUtilityTime", 30);

        overlayHidden = true;
        usageTimer = new UsageTimerThread();
        usageTimer.start();

        lockState = CacheToolsUtil.getInstance().getBoolean("kidLauncherLockState", false);
        usedDurationSeconds = CacheToolsUtil.getInstance().getLong("kidLauncherUsedDuration", 0);
        contactsNumber = CacheToolsUtil.getInstance().getString("kidLauncherContactsNumber", "");

        packageManager = getApplicationContext().getPackageManager();
        gson = new Gson();

        batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);

        // onTtsInit runs later on its own; the play-voice button checks only that tts is non-null.
        tts = new TextToSpeech(getApplicationContext(), this::onTtsInit);
    }

    @SuppressLint({"InflateParams"})
    private void setupLauncherView(LayoutInflater inflater) {
        // Inflated with no parent because the view is added straight to the WindowManager, not
        // placed in a layout.
        launcherView = inflater.inflate(R.layout.activity_kid_launcher, null);
        contentLayout = launcherView.findViewById(R.id.ll_kid_launcher_content);
        viewPager = launcherView.findViewById(R.id.vp_kid_application_page);
        dotsLayout = launcherView.findViewById(R.id.ll_kid_application_dots);
        emptyLayout = launcherView.findViewById(R.id.ll_kid_launcher_no_content);
        addAppButton = launcherView.findViewById(R.id.tv_add_application_button);
        exitButton = launcherView.findViewById(R.id.iv_kid_launcher_exit);
        callButton = launcherView.findViewById(R.id.iv_kid_launcher_call);
        callText = launcherView.findViewById(R.id.tv_kid_launcher_call_text);
        settingButton = launcherView.findViewById(R.id.iv_kid_launcher_setting);
        exitButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        addAppButton.setOnClickListener(this);
    }

    private void setupPasswordWindow() {
        passwordManager = new PasswordWindowManager(this, windowManager, new PasswordWindowManager.PasswordCallback() {
            @Override
            public void onCancelClicked() {
                passwordManager.hidePasswordWindow();
            }

            @Override
            public void onPasswordSuccess() {
                // STAGE_EXIT clears the saved duration, lock flag and launcher flag, then stopSelf
                // leads to onDestroy, which removes every overlay. STAGE_SETTING and STAGE_ADD_APP
                // hide the launcher so the started activity can be seen, and pass startLauncher.
                // STAGE_UNLOCK resets the counter and swaps the lock view for the launcher;
                // addOverlayView then sets overlayHidden, so counting waits for the next app
                // launch.
                switch (pendingStage) {
                    case STAGE_EXIT:
                        CacheToolsUtil.getInstance().putLong("kidLauncherUsedDuration", 0);
                        CacheToolsUtil.getInstance().putBoolean("kidLauncherLockState", false);
                        CacheToolsUtil.getInstance().putBoolean("openTheKidLauncher", false);
                        stopSelf();
                        GlobalToast.show(getApplicationContext(), "解锁成功,关闭儿童空间");
                        break;
                    case STAGE_SETTING:
                        hideViewOf(KidLauncherService.this, launcherView);
                        Intent settingIntent = new Intent(getApplicationContext(), KidLauncherSettingActivity.class);
                        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        settingIntent.putExtra("startLauncher", true);
                        startActivity(settingIntent);
                        break;
                    case STAGE_ADD_APP:
                        hideViewOf(KidLauncherService.this, launcherView);
                        Intent addIntent = new Intent(getApplicationContext(), KidUseAppActivity.class);
                        addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        addIntent.putExtra("startLauncher", true);
                        startActivity(addIntent);
                        break;
                    case STAGE_UNLOCK:
                        usedDurationSeconds = 0;
                        lockState = false;
                        CacheToolsUtil.getInstance().putBoolean("kidLauncherLockState", lockState);
                        CacheToolsUtil.getInstance().putLong("kidLauncherUsedDuration", usedDurationSeconds);
                        hideViewOf(KidLauncherService.this, lockView);
                        showViewOf(KidLauncherService.this, launcherView);
                        GlobalToast.show(getApplicationContext(), "解锁成功,将重新开始计时");
                        break;
                }
            }

        });
    }

    @SuppressLint({"InflateParams"})
    private void setupCountdownView(LayoutInflater inflater) {
        countdownView = inflater.inflate(R.layout.count_down_floating, null);
        countdownBackground = countdownView.findViewById(R.id.ll_count_down_bg);
        timeText = countdownView.findViewById(R.id.tv_time_remaining);
        // Starts at the full budget, for example 30 minutes gives 1800 seconds, shown as "30:00".
        timeText.setText(formatDuration(utilityMinutes * 60L));
        applyCountdownTransparency();

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Wraps its content and is not focusable, so touches outside the small window reach the
        // app underneath; the drag listener moves it by updating these same params.
        countdownParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        countdownParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        countdownDragListener = new FloatingTouchListener(windowManager, countdownParams, false);
        countdownView.setOnTouchListener(countdownDragListener);
    }

    @SuppressLint({"InflateParams"})
    private void setupLockView(LayoutInflater inflater) {
        lockView = inflater.inflate(R.layout.activity_kid_launcher_lock, null);
        lockTitle = lockView.findViewById(R.id.tv_floating_title);
        callPhoneButton = lockView.findViewById(R.id.iv_floating_call_phone);
        playVoiceButton = lockView.findViewById(R.id.iv_floating_play_voice);
        unlockButton = lockView.findViewById(R.id.btn_floating_unlock);
        callPhoneButton.setOnClickListener(this);
        playVoiceButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
    }

    private void setupOverlayParams() {
        if (lockParams == null) lockParams = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) lockParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else lockParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        // Not focusable and not touch-modal, laid out over the whole screen including decor areas,
        // in fullscreen.
        lockParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        android.view.Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Width gets the shorter side and height the longer one, so the overlay is sized for
        // portrait whatever the rotation; a 2400x1080 landscape reading gives 1080x2400.
        int min = Math.min(screenWidth, screenHeight);
        int max = Math.max(screenWidth, screenHeight);

        lockParams.width = min;
        lockParams.height = max;
        lockParams.gravity = Gravity.START | Gravity.TOP;
        lockParams.x = 0;
        lockParams.y = 0;
        lockParams.format = PixelFormat.TRANSLUCENT;
        // Attaches the lock view when the saved lockState is true, otherwise the launcher, as the
        // first overlay.
        addOverlayView(lockState ? lockView : launcherView);
    }

    /**
     * Makes one dot per adapter page and marks the first page selected; called again whenever the
     * page size or the app list changes.
     */
    private void buildDots() {
        dotsLayout.removeAllViews();
        int count = pagerAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.dot_unselected);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.setMargins(6, 0, 6, 0);
            dotsLayout.addView(dot, p);
        }
        updateDots(0);
    }

    private void updateDots(int position) {
        // Highlights only the dot at position; children must all be ImageViews, which buildDots
        // ensures.
        for (int i = 0; i < dotsLayout.getChildCount(); i++) ((ImageView) dotsLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.dot_selected : R.drawable.dot_unselected);
    }

    private void setupPager() {
        appList = loadUseList();
        // Starts with 20 items per page, because the real page capacity is only known after the
        // first layout.
        pagerAdapter = new KidAppPagerAdapter(appList, 20, this);
        viewPager.setAdapter(pagerAdapter);

        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the page size is worked out on the first layout pass only.
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float density = Resources.getSystem().getDisplayMetrics().density;
                // Holds items per page, not columns: the number of whole 110 dp rows that fit the
                // pager height, times 4. A 1650 px pager at density 3 is 550 dp, which gives 5
                // rows and 20 items; the int cast truncates rows before the multiply.
                columnCount = (int) ((viewPager.getHeight() / density) / 110) * 4;
                pagerAdapter.updateData(appList, columnCount);
                // Set again so the pager rebuilds its pages with the new page size.
                viewPager.setAdapter(pagerAdapter);
                buildDotsFor(KidLauncherService.this);
            }
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateDotsFor(KidLauncherService.this, position);
            }
        });

        // Shows the app grid or the empty-state layout with its add-app button, depending on
        // whether any saved app could be loaded.
        if (!appList.isEmpty()) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Calling is offered only when the device can place calls, the contact option is switched
        // on and a number is saved; the same rule is used again in reloadSettings.
        callEnabled = Constant.canMakePhoneCall(this) && CacheToolsUtil.getInstance().getBoolean("kidLauncherContactsState", false) && !"".equals(contactsNumber);
        callButton.setVisibility(callEnabled ? View.VISIBLE : View.GONE);
        callText.setVisibility(callEnabled ? View.VISIBLE : View.GONE);
        callPhoneButton.setVisibility(callEnabled ? View.VISIBLE : View.GONE);
    }

    private void checkTopApp() {
        // The timer thread sends messages before the overlays exist; this stops any work on views
        // that are still null.
        if (!initialized) return;

        String currentPackage;
        String taskTitle;
        boolean match = false;

        // The foreground app is checked only after a launch or a call has had time to come to the
        // front.
        if (appLaunchPending) {

            currentPackage = SystemUtils.getLauncherTopApp(getApplicationContext());
            Log.i(TAG, "当前应用包名：" + currentPackage);
            // Null when the package is not installed, which turns off the label check below.
            taskTitle = getAppLabel(currentPackage);

            if (currentPackage != null && !currentPackage.isEmpty()) {
                // If phone-state permission is missing or no call is active, the app must be on
                // the approved list. During a call, only the stock or Samsung in-call screen
                // counts as allowed.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || !CallStateHelper.isInCall(getApplicationContext())) {
                    for (AppBean item : appList) if (currentPackage.equals(item.getPackageName())) {
                        match = true;
                        break;
                    }
                    // Any app whose label contains one of these substrings is treated as approved,
                    // as well as exact package matches.
                    String[] dualApp = {"分身", "双开", "克隆", "平行", "多开"};
                    for (String s : dualApp) if (taskTitle != null && taskTitle.contains(s)) {
                        match = true;
                        break;
                    }
                } else {
                    match = "com.android.incallui".equals(currentPackage) || "com.samsung.android.incallui".equals(currentPackage);
                    Log.i(TAG, "当前正在通话");
                }
                // An app that is not approved, while unlocked: the countdown is removed, the
                // launcher comes back (which sets overlayHidden and stops the timer), the home
                // screen is brought forward, checks pause, and the settings and app list are
                // reloaded.
                if (!lockState && !match) {
                    hideView(countdownView);
                    addOverlayView(launcherView);
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(homeIntent);
                    appLaunchPending = false;
                    overlayHidden = true;
                    reloadSettings();
                } else if (lockState && !lockView.isAttachedToWindow()) {
                    addOverlayView(lockView);
                    lockTitle.setText(getString(R.string.it_s_time));
                }
            }
        }
        // Checked only while an app is running. With 30 minutes, 1799 s gives 29 by integer
        // division and does not lock, while 1800 s gives 30 and does; the lock flag is saved so a
        // restart stays locked.
        if (!overlayHidden && (usedDurationSeconds / 60) >= utilityMinutes) {
            overlayHidden = true;
            lockState = true;
            CacheToolsUtil.getInstance().putBoolean("kidLauncherLockState", lockState);
            hideView(countdownView);
            addOverlayView(lockView);
            lockTitle.setText(getString(R.string.it_s_time));
            ServiceUtil.stopAppPlayMedia(this);
        }

        applyCountdownTransparency();

        // Battery percentage from BatteryManager; at or below the threshold the lock view is shown
        // with the low-battery title, without changing lockState.
        batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (batteryLevel <= lowBatteryThreshold) {
            overlayHidden = true;
            lowBatteryThreshold = 0;
            addOverlayView(lockView);
            lockTitle.setText(getString(R.string.low_battery_windows_title));
            ServiceUtil.stopAppPlayMedia(this);
        }

    }


    private boolean isDeviceUnlocked() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // With no keyguard service the device is treated as unlocked, so overlays are not blocked
        // forever.
        if (km == null) return true;
        return !km.isDeviceLocked();
    }

    // 设备未解锁时等待解锁广播，解锁后再创建悬浮窗
    private void registerUnlockReceiver() {
        // Only one receiver is ever registered; a second call while waiting does nothing.
        if (unlockReceiver != null) return;
        unlockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reacts to either the user-unlocked or the user-present broadcast, whichever
                // arrives first, and unregisters itself after the first.
                if (Intent.ACTION_USER_UNLOCKED.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    Log.i(TAG, "设备已解锁，添加悬浮窗");
                    if (!isInitialized(KidLauncherService.this)) {
                        initViewsFor(KidLauncherService.this);
                        setInitialized(KidLauncherService.this, true);
                    }
                    try {
                        unregisterReceiver(getUnlockReceiver(KidLauncherService.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared so onDestroy does not try to unregister the receiver again.
                    setUnlockReceiver(KidLauncherService.this, null);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_UNLOCKED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(unlockReceiver, filter);
    }

    /**
     * Removes every overlay, including the password window, during teardown; hideView skips views
     * that were never attached.
     */
    private void hideAllViews() {
        hideView(launcherView);
        hideView(countdownView);
        if (passwordManager != null) passwordManager.hidePasswordWindow();
        hideView(lockView);
    }

    /**
     * Always uses the full-screen lockParams, so only the launcher or lock view should be passed
     * here; the countdown is added in launchApp with its own params. It refuses when the device is
     * locked or the view is already attached, and on success it pauses the timer.
     */
    private void addOverlayView(View v) {

        if (windowManager == null || v == null) return;
        if (!isDeviceUnlocked()) {
            Log.w(TAG, "设备未解锁，拒绝添加悬浮窗");
            return;
        }
        if (v.getParent() != null || v.isAttachedToWindow()) {
            Log.w(TAG, "View already attached, parent: " + v.getParent());
            return;
        }
        try {
            windowManager.addView(v, lockParams);
            overlayHidden = true;
            Log.i(TAG, "View added successfully");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Add view failed", e);
        }
    }

    private void hideView(View v) {
        // Skips views that are null or not attached, so it can be called whatever state the
        // overlays are in; removal errors are logged and ignored.
        if (v == null || !v.isAttachedToWindow()) return;
        try {
            windowManager.removeView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is restored and foreground checks resume, which puts the lock view back.
     */
    private void lockAfterCall() {
        lockState = true;
        appLaunchPending = true;
    }

    /**
     * Static accessors that take the instance; the timer thread, anonymous callbacks and the
     * receiver use them to reach private state. The setters return the value just stored.
     */
    public static boolean isRunning(KidLauncherService s) {
        return s.running;
    }

    public static void runTopAppCheck(KidLauncherService s) {
        s.checkTopApp();
    }

    public static void updateDotsFor(KidLauncherService s, int position) {
        s.updateDots(position);
    }

    public static void buildDotsFor(KidLauncherService s) {
        s.buildDots();
    }

    public static List getAppList(KidLauncherService s) {
        return s.appList;
    }

    public static KidAppPagerAdapter getPagerAdapter(KidLauncherService s) {
        return s.pagerAdapter;
    }

    public static ViewPager2 getViewPager(KidLauncherService s) {
        return s.viewPager;
    }

    public static int getColumnCount(KidLauncherService s) {
        return s.columnCount;
    }

    public static int setColumnCount(KidLauncherService s, int p) {
        s.columnCount = p;
        return s.columnCount;
    }

    public static int getPendingStage(KidLauncherService s) {
        return s.pendingStage;
    }

    public static View getCountdownView(KidLauncherService s) {
        return s.countdownView;
    }

    public static View getLauncherView(KidLauncherService s) {
        return s.launcherView;
    }

    public static BroadcastReceiver getUnlockReceiver(KidLauncherService s) {
        return s.unlockReceiver;
    }

    public static BroadcastReceiver setUnlockReceiver(KidLauncherService s, BroadcastReceiver p) {
        s.unlockReceiver = p;
        return s.unlockReceiver;
    }

    public static boolean isInitialized(KidLauncherService s) {
        return s.initialized;
    }

    public static boolean setInitialized(KidLauncherService s, boolean p) {
        s.initialized = p;
        return s.initialized;
    }

    public static PasswordWindowManager getPasswordManager(KidLauncherService s) {
        return s.passwordManager;
    }

    public static Handler getHandler(KidLauncherService s) {
        return s.handler;
    }

    public static TextView getTimeText(KidLauncherService s) {
        return s.timeText;
    }

    public static View getLockView(KidLauncherService s) {
        return s.lockView;
    }

    public static long getUsedDuration(KidLauncherService s) {
        return s.usedDurationSeconds;
    }

    public static long setUsedDuration(KidLauncherService s, long p) {
        s.usedDurationSeconds = p;
        return s.usedDurationSeconds;
    }

    public static boolean getLockState(KidLauncherService s) {
        return s.lockState;
    }

    public static boolean setLockState(KidLauncherService s, boolean p) {
        s.lockState = p;
        return s.lockState;
    }

    public static int getUtilityMinutes(KidLauncherService s) {
        return s.utilityMinutes;
    }

    public static void showViewOf(KidLauncherService s, View v) {
        s.addOverlayView(v);
    }

    public static void hideViewOf(KidLauncherService s, View v) {
        s.hideView(v);
    }

    public static boolean isWindowHidden(KidLauncherService s) {
        return s.overlayHidden;
    }

    public static String formatDurationFor(KidLauncherService s, long sec) {
        return s.formatDuration(sec);
    }

    /**
     * Pre-increment, so the caller gets the new total, for example 60 becomes 61 and 61 is
     * returned.
     */
    public static long incrementUsedDuration(KidLauncherService s) {
        return ++s.usedDurationSeconds;
    }

    public static void initViewsFor(KidLauncherService s) {
        s.initViews();
    }

    /**
     * Called when checkTopApp sends the user home, so changes made in the settings or add-app
     * screens take effect. A changed time limit also clears the saved lock flag, and the call
     * buttons are shown or hidden by the same rule as in setupPager.
     */
    private void reloadSettings() {
        lowBatteryThreshold = CacheToolsUtil.getInstance().getInt("kidLauncherLowBattery", 20);
        if (utilityMinutes != CacheToolsUtil.getInstance().getInt("kidLauncherUtilityTime", 30)) {
            utilityMinutes = CacheToolsUtil.getInstance().getInt("kidLauncherUtilityTime", 30);
            CacheToolsUtil.getInstance().putBoolean("kidLauncherLockState", false);
        }
        contactsNumber = CacheToolsUtil.getInstance().getString("kidLauncherContactsNumber", "");
        if (Constant.canMakePhoneCall(this) && CacheToolsUtil.getInstance().getBoolean("kidLauncherContactsState", false) && !"".equals(contactsNumber)) {
            callButton.setVisibility(View.VISIBLE);
            callText.setVisibility(View.VISIBLE);
            callPhoneButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.GONE);
            callText.setVisibility(View.GONE);
            callPhoneButton.setVisibility(View.GONE);
        }
        // The old list is emptied before it is replaced; the adapter receives the new list through
        // updateData.
        appList.clear();
        appList = loadUseList();
        if (!appList.isEmpty()) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // A page size of 0 means it has not been measured yet, so the sizing waits for the
            // next layout pass, as in setupPager.
            if (columnCount == 0) {
                viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        float density = Resources.getSystem().getDisplayMetrics().density;
                        columnCount = (int) ((viewPager.getHeight() / density) / 110) * 4;
                        pagerAdapter.updateData(appList, columnCount);
                        viewPager.setAdapter(pagerAdapter);
                        buildDotsFor(KidLauncherService.this);
                    }
                });
            } else {
                pagerAdapter.updateData(appList, columnCount);
                buildDots();
            }

        } else {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads the saved JSON list of approved apps and keeps those whose icon can be loaded. Apps
     * that are not installed are dropped, unless enableAdvancedMode is on, in which case they are
     * kept with a placeholder icon.
     */
    private List<AppBean> loadUseList() {
        List<AppBean> useList = new ArrayList<>();
        String json = CacheToolsUtil.getInstance().getString("kidLauncherUseList", "[]");
        Type collectionType = new com.google.gson.reflect.TypeToken<List<AppCacheBean>>() {
        }.getType();
        // An empty or "[]" value returns the empty list without parsing.
        if (json.isEmpty() || "[]".equals(json)) return useList;
        List<AppCacheBean> cacheBeanList = gson.fromJson(json, collectionType);
        for (int i = 0; i < cacheBeanList.size(); i++) {
            try {
                // Throws NameNotFoundException for a package that is not installed, which sends
                // that entry to the catch branch.
                packageManager.getApplicationIcon(cacheBeanList.get(i).getPackageName());
                useList.add(new AppBean(cacheBeanList.get(i).getAppName(), packageManager.getApplicationIcon(cacheBeanList.get(i).getPackageName()), cacheBeanList.get(i).getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) useList.add(new AppBean(cacheBeanList.get(i).getAppName(), getDrawable(R.mipmap.uninstall_icon), cacheBeanList.get(i).getPackageName()));
            }
        }
        return useList;
    }

    /**
     * Returns null below O; every caller reaches it only inside an O-or-later check. The
     * low-importance channel is created before the notification that uses its id.
     */
    private Notification createNotification() {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("kid_launcher_channel", "儿童空间", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) manager.createNotificationChannel(channel);
            Intent notificationIntent = new Intent(this, HomeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE is added on S and later, where a PendingIntent must state whether it
            // is mutable.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            notification = new Notification.Builder(this, "kid_launcher_channel").setContentTitle(getString(R.string.app_name)).setContentText("儿童空间正在运行").setSmallIcon(R.mipmap.launcher_ic).setAutoCancel(false).setContentIntent(pendingIntent).build();
        }
        return notification;
    }

    @SuppressLint("DefaultLocale")
    private String formatDuration(long secs) {
        long hours = TimeUnit.SECONDS.toHours(secs);
        long minutes = TimeUnit.SECONDS.toMinutes(secs) % 60;
        long seconds = secs % 60;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    private void applyCountdownTransparency() {
        if (transparency != CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating", 0.5f)) {
            // The saved value is clamped to 0.2–0.8 and used as the alpha of a black SRC_IN tint
            // on the countdown background; 0.5 gives an alpha of 127.
            transparency = Math.max(0.2f, Math.min(0.8f, CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating", 0.5f)));
            int tintColor = Color.argb((int) (255 * transparency), 0, 0, 0);
            ColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            countdownBackground.getBackground().setColorFilter(filter);
        }
    }

    private void dialContact() {
        // Does nothing unless CALL_PHONE has been granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // The overlay on screen is removed so the dialer can be seen.
            hideView(lockState ? lockView : launcherView);
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + contactsNumber));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // When locked, lockState is cleared so checkTopApp does not put the lock view back
            // before the call starts, and lockAfterCall restores it after 1 s. When unlocked,
            // foreground checks resume after 1 s, and during the call they allow only the in-call
            // screen.
            if (lockState) {
                lockState = false;
                new Handler(Looper.getMainLooper()).postDelayed(this::lockAfterCall, 1000 // 1秒后恢复锁定状态
                );
            } else new Handler(Looper.getMainLooper()).postDelayed(() -> appLaunchPending = true, 1000 // 1秒后再开始检测前台应用
            );
        }
    }

    private void showPasswordWindow(int stage) {
        // Set before the window is shown, so onPasswordSuccess acts on this request.
        pendingStage = stage;
        Log.i("PasswordWindowManager", "开启儿童空间密码锁定窗口");
        passwordManager.showPasswordWindow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_kid_launcher_exit:
                showPasswordWindow(STAGE_EXIT);
                break;
            case R.id.iv_kid_launcher_setting:
                showPasswordWindow(STAGE_SETTING);
                break;
            case R.id.tv_add_application_button:
                showPasswordWindow(STAGE_ADD_APP);
                break;
            case R.id.btn_floating_unlock:
                showPasswordWindow(STAGE_UNLOCK);
                break;
            case R.id.iv_kid_launcher_call:
                dialContact();
                break;
            case R.id.iv_floating_call_phone:
                dialContact();
                break;
            case R.id.iv_floating_play_voice:
                if (tts != null) {
                    VolumeUtil.setMediaVolumeToHundred(this, CacheToolsUtil.getInstance().getInt("countdownHintVolume", 50));
                    tts.speak(getString(R.string.tips_sound), TextToSpeech.QUEUE_ADD, null, "countdownTimeUp");
                }
                break;
        }
    }


    /**
     * Returns null when the package is not installed; checkTopApp handles that null.
     */
    public String getAppLabel(String packageName) {
        try {
            PackageManager packageManager = getPackageManager();
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    public void launchApp(String packageName) {

        PackageManager pm = getApplicationContext().getPackageManager();

        try {
            // Checks that the package is installed, so a missing app shows the not-installed toast
            // instead of the cannot-launch one.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent != null && !lockState) {
                getApplicationContext().startActivity(launchIntent);
                hideView(launcherView);
                if ((countdownView != null) && (countdownView.getParent() == null)) {
                    try {
                        windowManager.addView(countdownView, countdownParams);
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "儿童空间计时悬浮窗启动错误：", e);
                        // The view already had a parent, so it is removed and added again.
                        if (countdownView.getParent() != null) {
                            windowManager.removeView(countdownView);
                            windowManager.addView(countdownView, countdownParams);
                        }
                    }
                } else Log.w(TAG, "儿童空间计时悬浮窗未初始化！");
                overlayHidden = false;

                new Handler(Looper.getMainLooper()).postDelayed(() -> appLaunchPending = true, 3000);

            } else if (launchIntent == null) Toast.makeText(getApplicationContext(), "应用无法启动", Toast.LENGTH_SHORT).show();
            else {
                hideView(launcherView);
                addOverlayView(lockView);
                lockTitle.setText(getString(R.string.it_s_time));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getApplicationContext(), "应用未安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only logs when the default locale is not supported; tts stays set, so speak can still be
     * called.
     */
    private void onTtsInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            if (tts != null) {
                int languageSupport = tts.setLanguage(Locale.getDefault());
                if ((languageSupport != TextToSpeech.LANG_COUNTRY_AVAILABLE) && (languageSupport != TextToSpeech.LANG_AVAILABLE)) {
                    Log.i(TAG, "儿童空间锁定界面 - TTS语音初始化失败");
                }
            }
        }
    }

    /**
     * Uses the application context so the caller's lifetime does not matter; on O and later it
     * must start as a foreground service, and any start failure is logged instead of thrown.
     */
    public static void launchService(Context context) {
        if (context == null) return;

        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, KidLauncherService.class);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) appContext.startForegroundService(intent);
            else appContext.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "启动 KidLauncherService 失败", e);
        }
    }

    /**
     * Paced by a 200 ms sleep. elapsedMs advances only while overlayHidden is false, and a second
     * is counted each time it lands on a multiple of 1000. From 0 the first tick counts, then
     * ticks at 200, 400, 600 and 800 do not, and 1000 counts again, so one second is added per
     * five ticks.
     */
    public class UsageTimerThread extends Thread {
        private long elapsedMs = 0;
        private final int tickIntervalMs = 200;

        public UsageTimerThread() {
        }

        @Override
        public void run() {
            super.run();
            // The loop ends when running goes false or, through the catch below, when onDestroy
            // interrupts the sleep.
            while (isRunning(KidLauncherService.this)) {
                try {
                    Thread.sleep(tickIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                if ((elapsedMs % 1000 == 0) && !isWindowHidden(KidLauncherService.this)) {
                    // Remaining time is the budget minus the new total; for example 30 minutes
                    // with 61 seconds used leaves 1739, shown as "28:59".
                    long remaining = (getUtilityMinutes(KidLauncherService.this) * 60L) - incrementUsedDuration(KidLauncherService.this);
                    CacheToolsUtil.getInstance().putLong("kidLauncherUsedDuration", getUsedDuration(KidLauncherService.this));
                    // The text update is posted to the main-thread handler because views may only
                    // be changed there, and it is skipped while the countdown window is not
                    // attached.
                    if (getCountdownView(KidLauncherService.this) != null && getCountdownView(KidLauncherService.this).isAttachedToWindow()) getHandler(KidLauncherService.this).post(() -> updateTimeText(remaining));
                }
                if (!isWindowHidden(KidLauncherService.this)) elapsedMs += tickIntervalMs;
                // Sent on every tick, whatever overlayHidden is, so checkTopApp runs about five
                // times a second.
                getHandler(KidLauncherService.this).sendEmptyMessage(1);
            }
        }

        private void updateTimeText(long rem) {
            // Runs on the main thread, from the runnable posted by run.
            getTimeText(KidLauncherService.this).setText(formatDuration(rem));
        }
    }
}
