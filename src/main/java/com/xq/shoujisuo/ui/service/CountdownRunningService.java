/*
 * Runs a foreground service that shows a small draggable floating timer for the temporary lock.
 * onCreate inflates the floating view, tints it from a cached transparency value and adds it at
 * the right edge of the screen. Each start command promotes the service to the foreground and
 * parses the cached "recordCountdown" value. It then passes the view and its text to the shared
 * CountdownManager, which drives the countdown. onDestroy stops a running countdown and removes
 * the window.
 */
package com.xq.shoujisuo.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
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

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import app.countdown.CountdownManager;
import lib.floating.window.touch.FloatingTouchListener;

/**
 * 简介：临时锁倒数计时
 */
public class CountdownRunningService extends Service {

    private WindowManager windowManager;
    private View floatingView;
    private LinearLayout backgroundLayout;
    private TextView timeText;
    private final RunningBinder binder = new RunningBinder();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Notification createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id does not make a duplicate,
            // so repeated calls are harmless; below Android O the method returns null, but it is
            // only called on O and later.
            NotificationChannel channel = new NotificationChannel(
                    "countdown_channel",
                    "倒计时服务",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

            return new Notification.Builder(this, "countdown_channel")
                    .setContentTitle("临时锁")
                    .setContentText("临时锁正在运行")
                    .setSmallIcon(R.mipmap.launcher_ic)
                    .setAutoCancel(false)
                    .build();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("CountdownRunningService", "倒计时服务 启动");
        // 初始化悬浮窗
        initFloatingWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown lives in a shared singleton, so it is stopped here; otherwise it could
        // keep updating views that are about to leave the window.
        if(CountdownManager.getInstance().isRunning()){
            CountdownManager.getInstance().stop( false);
        }
        // The view is only removed if it is still attached, and any removal error is printed
        // rather than thrown out of onDestroy.
        if (floatingView.isAttachedToWindow()) {
            try {
                windowManager.removeView(floatingView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopSelf();
        Log.i("CountdownRunningService", "倒计时服务 关闭");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 启动前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // startForeground uses notification id 1 with the low-importance channel created
            // above.
            startForeground(1, createNotification());
        }
        // The cached value is expected as "hours/minutes/seconds". For example, "1/30/0" gives
        // startCountdown(1, 30, 0). An empty value starts nothing, and every start command
        // restarts the countdown from the cached value.
        String lastTime = CacheToolsUtil.getInstance().getString("recordCountdown", "");
        Log.i("CountdownRunningService", "倒计时服务 启动" + lastTime);
        if (!"".equals(lastTime)) {
            String[] split = lastTime.split("/");
            startCountdown(Integer.parseInt(split[0]),Integer.parseInt(split[1]),Integer.parseInt(split[2]));
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void initFloatingWindow() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once in onCreate, so every later start command reuses this same floating view
        // and its text field.
        floatingView = inflater.inflate(R.layout.count_down_floating, null);
        backgroundLayout = floatingView.findViewById(R.id.ll_count_down_bg);
        timeText = floatingView.findViewById(R.id.tv_time_remaining);

        // 应用透明度限制
        applyTransparency();

        // 配置窗口参数
        WindowManager.LayoutParams params;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        }
        // Anchored to the right edge, vertically centred; the same params object goes to
        // FloatingTouchListener, which moves the window through windowManager.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        windowManager.addView(floatingView, params);

        // 设置触摸监听
        FloatingTouchListener touchListener = new FloatingTouchListener(windowManager, params, false);
        floatingView.setOnTouchListener(touchListener);
    }

    private void applyTransparency() {
        float rawTransparency = CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating", 0.5f);
        // The default 0.5 returns early and leaves the background drawable unchanged. Other values
        // are clamped to 0.2–0.8 before being scaled to 0–255. For example, 0.9 becomes 0.8 and
        // alpha 204, while 0.1 becomes 0.2 and alpha 51.
        if (rawTransparency == 0.5f) return;
        float clampedAlpha = Math.max(0.2f, Math.min(0.8f, rawTransparency));
        int alphaValue = (int) (clampedAlpha * 255);

        // 创建带透明度的颜色
        android.graphics.PorterDuffColorFilter filter = new android.graphics.PorterDuffColorFilter(
                Color.argb(alphaValue, 0, 0, 0),
                PorterDuff.Mode.SRC_IN
        );
        // 使用颜色过滤器实现真正的alpha混合
        backgroundLayout.getBackground().setColorFilter(filter);
    }

    /**
     * The int values parsed from the cache widen to long here; CountdownManager then updates
     * backgroundLayout and timeText as the countdown proceeds.
     */
    private void startCountdown(long hours, long minutes, long seconds) {

        CountdownManager.getInstance().start(getApplicationContext(), backgroundLayout, timeText, hours, minutes, seconds);

        Log.i("CountdownRunningService", " 倒计时开始 h/m/s " + hours + " " + minutes + " " + seconds);
    }

    /**
     * Local binder that hands bound clients this service instance directly.
     */
    public class RunningBinder extends Binder {
        public CountdownRunningService getService() {
            return CountdownRunningService.this;
        }
    }
}
