/*
 * Runs a foreground service that shows a draggable countdown overlay for the temporary lock and
 * restarts the countdown from cached state. onCreate promotes the service to the foreground on
 * Android 8.0 and later. It then either adds the overlay and restores the countdown at once, or,
 * while the device is locked, waits for an unlock broadcast to do both. restoreCountdown reads the
 * cached recordCountdown value and hands its hours, minutes and seconds, along with the overlay's
 * views, to CountdownManager. onStartCommand repeats the foreground call and restores only when no
 * countdown is running, while onDestroy stops the countdown, removes the overlay and drops the
 * receiver.
 */
package com.xq.shoujisuo.ui.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.countdown.CountdownManager;
import lib.floating.window.touch.FloatingTouchListener;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

/**
 * 临时锁的悬浮窗口计时器
 */
public class TemporaryRunningService extends Service {
    private WindowManager windowManager;
    private View floatingView;
    private LinearLayout backgroundLayout;
    private TextView timeTextView;
    /**
     * Set only after addView succeeds. addFloatingWindow and the unlock receiver both check it, so
     * the overlay is added at most once.
     */
    private boolean overlayAdded = false;
    /**
     * Non-null only while registered. It is cleared right after unregistering, so the receiver and
     * onDestroy do not both unregister it.
     */
    private BroadcastReceiver unlockReceiver;

    /**
     * Single binder returned by onBind; clients call getService to reach this instance.
     */
    private final TemporaryRunningBinder mTemporary = new TemporaryRunningBinder();

    public class TemporaryRunningBinder extends Binder {
        public TemporaryRunningService getService() {
            return TemporaryRunningService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mTemporary;
    }

    private static final String TAG = "TemporaryRunningService";
    private static final String TEMP_RUNNING_TAG = "temp_running";
    /**
     * The same id is used in onCreate and onStartCommand, so the later startForeground call
     * updates the existing notification rather than posting a second one.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "临时锁服务 启动");

        // On 8.0+, startForegroundService requires the service to call startForeground promptly,
        // which is why this runs before any overlay work.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Notification notification = createNotification();
            startForeground(NOTIFICATION_ID, notification);
        }

        // While the keyguard is up, the overlay and countdown are deferred until
        // ACTION_USER_UNLOCKED or ACTION_USER_PRESENT arrives.
        if (isDeviceUnlocked()) {
            //已解锁，直接添加悬浮窗
            Log.i(TAG, "已解锁，直接添加悬浮窗");
            addFloatingWindow();
            //恢复计时
            restoreCountdown();
        } else {
            //未解锁，注册广播监听解锁
            registerUnlockReceiver();

        }
    }

    /**
     * 检测设备是否已解锁
     */
    private boolean isDeviceUnlocked() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as unlocked, so the overlay is added at once instead of
        // waiting for a broadcast.
        return km == null || !km.isDeviceLocked();
    }

    /**
     * 注册解锁广播监听器
     */
    private void registerUnlockReceiver() {
        if (unlockReceiver != null) return; // 防止重复注册

        unlockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Either action ends the wait. The first one handled unregisters and nulls the
                // receiver, and overlayAdded keeps the overlay from being added twice.
                if (Intent.ACTION_USER_UNLOCKED.equals(intent.getAction())
                        || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    //设备已解锁，添加悬浮窗
                    if (!overlayAdded) {
                        addFloatingWindow();
                        // 添加悬浮窗后恢复倒计时
                        restoreCountdown();
                    }

                    // 取消注册广播
                    try {
                        unregisterReceiver(unlockReceiver);
                    } catch (Exception ignored) {
                    }
                    unlockReceiver = null;
                }
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_UNLOCKED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(unlockReceiver, filter);
    }

    //前台服务通知
    private Notification createNotification() {
        // The channel must exist before a notification posted to it can be shown on 8.0+.
        // IMPORTANCE_LOW keeps it silent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "countdown_channel";
            NotificationChannel channel = new NotificationChannel(channelId, "倒计时服务", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

            return new Notification.Builder(this, channelId)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("临时锁正在运行")
                    .setSmallIcon(R.mipmap.launcher_ic)
                    .setAutoCancel(false)
                    .build();
        }
        return null;
    }

    /**
     * 创建倒计时悬浮窗口
     */
    private void addFloatingWindow() {
        if (overlayAdded) return;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent because the window manager, not a view hierarchy, hosts this
        // view.
        floatingView = inflater.inflate(R.layout.count_down_floating, null);
        backgroundLayout = floatingView.findViewById(R.id.ll_count_down_bg);
        timeTextView = floatingView.findViewById(R.id.tv_time_remaining);

        // Must run after backgroundLayout is looked up, since the filter is applied to that
        // layout's background drawable.
        applyBackgroundTransparency();

        // TYPE_APPLICATION_OVERLAY is required from 8.0 and needs the overlay permission.
        // FLAG_NOT_FOCUSABLE leaves key input to the window beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE, // 低版本用 TYPE_PHONE
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        windowManager.addView(floatingView, params);
        //支持拖动
        FloatingTouchListener touch = new FloatingTouchListener(windowManager, params, false);
        floatingView.setOnTouchListener(touch);

        overlayAdded = true;

    }

    /**
     * 应用透明度到背景
     */
    private void applyBackgroundTransparency() {
        // Defaults to 0.5f when unset, and 0.5 returns early, keeping the layout's own background
        // untouched.
        float transparency = CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating", 0.5f);

        if (transparency == 0.5f) return; // 默认不变

        // For example, 0.9 clamps to 0.8 and gives alpha 204, while 0.1 clamps to 0.2 and gives
        // 51; the cast truncates.
        float clamped = Math.max(0.2f, Math.min(0.8f, transparency)); // 强制限制范围
        int alpha = (int) (clamped * 255);

        // SRC_IN recolours the drawable to black within its own shape, using the chosen alpha.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_IN);
        backgroundLayout.getBackground().setColorFilter(filter);
    }

    //启动服务
    public static synchronized void startService(Context context) {

        // A null context is ignored. The application context is used so the intent does not hold
        // on to an activity.
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, TemporaryRunningService.class);
        try {
            // A foreground start on 8.0+ obliges onCreate to call startForeground, which it does.
            // Any exception from either start call is only logged.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Log.e(TAG, "前台服务方式启动TemporaryRunningService");
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "启动 TemporaryRunningService 失败", e);
        }
    }

    /**
     * 临时锁计时开始
     */
    private void startCountdownTimer(long durationHour, long durationMinute, long durationSecond) {
        Context appContext = getApplicationContext();
        // CountdownManager receives the overlay's background and text views together with the
        // duration.
        CountdownManager.getInstance().start(appContext, backgroundLayout, timeTextView, durationHour, durationMinute, durationSecond);
        Log.i(TAG, "临时锁计时开始 h/m/s " + durationHour + " " + durationMinute + " " + durationSecond);
    }

    /**
     * 恢复临时锁计时
     */
    private void restoreCountdown() {
        // Cached as hours, minutes and seconds separated by slashes, so "1/30/0" starts 1 h 30 min
        // 0 s. An empty value, or one without exactly three parts, starts nothing.
        String infoCountdown = CacheToolsUtil.getInstance().getString("recordCountdown", "");

        Log.i("CountdownRunningService", "倒计时服务 启动" + infoCountdown);

        if (!"".equals(infoCountdown)) {
            String[] timeLast = infoCountdown.split("/");
            if (timeLast.length == 3) {
                // A part that is not an integer makes parseInt throw, and nothing here catches it.
                startCountdownTimer(Integer.parseInt(timeLast[0])
                        , Integer.parseInt(timeLast[1])
                        , Integer.parseInt(timeLast[2]));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 兜底（8.0+）
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Called on every start as well as in onCreate, so each startForegroundService request
            // is followed by startForeground.
            startForeground(NOTIFICATION_ID, createNotification());
        }

        // 如果没在跑，再 restore
        if (!CountdownManager.getInstance().isRunning()) {
            Log.i(TAG, " onStartCommand倒计时开始");
            restoreCountdown(); // 里面已经有读缓存的逻辑
        }
        // START_STICKY asks the system to recreate the service after it is killed. A restart
        // reaches this method again and restores from the cache without needing the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The countdown is stopped before its views are removed from the window.
        if (CountdownManager.getInstance().isRunning()) {
            CountdownManager.getInstance().stop(false);
        }
        // isAttachedToWindow skips removal when the overlay was never added, for example when the
        // device stayed locked. A failed removal is only printed.
        if (floatingView != null && floatingView.isAttachedToWindow()) {
            try {
                windowManager.removeView(floatingView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A receiver still registered here means no unlock broadcast arrived while the service was
        // running.
        if (unlockReceiver != null) {
            try {
                unregisterReceiver(unlockReceiver);
            } catch (Exception ignored) {
            }
            unlockReceiver = null;
        }
        Log.i(TAG, "临时锁计时服务 关闭");

    }

}
