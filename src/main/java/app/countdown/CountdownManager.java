/*
 * Runs one app-wide countdown in hours, minutes and seconds and shows it in a text view and a
 * tinted background that the caller hands over in start. A java.util.Timer thread sends a message
 * every second to a main-thread Handler. The Handler lowers the time, redraws the views, publishes
 * a CountdownTime event on EventBus and saves the remaining time under "recordCountdown". When the
 * time runs out, stop(true) cancels the timer and runs the finish path; stop(false) only pauses.
 * All ticking state lives in the singleton, so a second start while running replaces the time and
 * views but keeps the same timer.
 */
package app.countdown;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bean.CountdownTime;

import com.xq.shoujisuo.ui.service.CountdownRunningService;
import com.xq.shoujisuo.ui.service.TemporaryLockingService;
import com.xq.shoujisuo.ui.service.TemporaryRunningService;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.ServiceUtil;

import app.common.permission.PermissionManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：倒计时单例管理器
 */
public class CountdownManager {
    private static volatile CountdownManager instance;
    /**
     * Weak references let the views be collected once their window goes away, even though the
     * singleton lives on; a collected view is simply skipped in updateView.
     */
    private WeakReference<LinearLayout> backgroundRef;
    private WeakReference<TextView> timeTextRef;

    // 背景当前的不透明度
    private float transparency;
    // Timer instance for running the countdown
    private Timer timer;

    // Flag to control whether the countdown is running
    private boolean running;
    // App context
    private Context appContext;

    // Variables for hours, minutes, and seconds
    private long hours;
    private long minutes;
    private long seconds;

    // 使用主线程处理程序进行计时任务
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Ticks that were already queued when stop ran are dropped by the running check, so
            // the time never drops after stopping.
            if (msg.what == 1 && running) {
                countDown();  // 递减时间变量
                updateView();  // 更新UI
            }
        }
    };

    // 私有构造函数以防止外部实例化
    private CountdownManager() {
        // Starts at the saved preference's default of 0.5, so with that default updateView never
        // applies a colour filter.
        this.transparency = 0.5f;
        this.running = false;
    }

    // 获取CountdownManager单例的方法
    public static CountdownManager getInstance() {
        if (instance == null) {
            synchronized (CountdownManager.class) {
                if (instance == null) {
                    instance = new CountdownManager();
                }
            }
        }
        return instance;
    }

    /**
     * 倒计时逻辑，每秒递减时间。
     */
    private void countDown() {
        // Minutes and hours drop only when the lower unit goes below zero. Example: 1:00:00
        // becomes 0:59:59. 0:00:00 takes hours to -1, which ends the countdown, so the finish
        // comes one tick after 00:00 is shown.
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours--;
                if (hours < 0) {
                    hours = 0;
                    minutes = 0;
                    seconds = 0;
                    stop(true); // 当达到00:00:00时停止计时器
                }
            }
        }
        // 发布更新的时间以通知其他组件
        EventBus.getDefault().post(new CountdownTime(hours, minutes, seconds, running));
        // The record is stored as hours, minutes and seconds joined by slashes, for example
        // "0/59/59".
        CacheToolsUtil.getInstance().putString("recordCountdown", hours + "/" + minutes + "/" + seconds);
    }

    /**
     * 格式化时间为字符串 (HH:MM:SS).
     *
     * @return 格式化后的时间字符串
     */
    private String formatTime() {
        // Hours are left out when zero. Example: 0h 5m 7s gives "05:07", while 2h 5m 7s gives
        // "02:05:07".
        String builder = (
                (hours > 0 ? ((hours < 10 ? "0" : "") + hours + ":") : "")
                        + (minutes < 10 ? "0" : "") + minutes + ":"
                        + (seconds < 10 ? "0" : "") + seconds
        );
        return builder;
    }

    /**
     * 启动倒计时计时器，每秒更新一次。
     */
    private void startTimer() {
        if (timer != null) {
            // Cancelling first keeps a single Timer thread feeding the handler.
            timer.cancel();  // 若已有计时器，则取消
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread never touches views; the message moves the work onto the main
                // looper. With a first delay of 0, the first step down happens as soon as the
                // timer starts.
                handler.sendEmptyMessage(1);  // 发送消息到Handler以更新时间
            }
        }, 0, 1000);  // 每秒调度一次
    }

    /**
     * 更新UI中倒计时显示的文本和背景的不透明度。
     */
    private void updateView() {
        // 更新时间文本显示
        TextView textView = timeTextRef.get();
        if (textView != null) {
            textView.setText(formatTime());
        }
        // The field holds the last applied, clamped value, so an unchanged preference skips the
        // work. A preference outside 0.2 to 0.8 never equals its clamped value, so the filter is
        // then applied again on every tick.
        if (transparency == CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating", 0.5f)) {
            return;
        }
        LinearLayout backgroundView = backgroundRef.get();
        if (backgroundView != null) {
            // 限制透明度范围（0.2-0.8）
            float transparency = Math.max(0.2f, Math.min(0.8f, CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating", 0.5f)));

            // 计算颜色的透明度 (0-255)
            int alpha = (int) (transparency * 255);
            // 使用ColorFilter来设置背景颜色的透明度
            int backgroundColor = Color.argb(alpha, 0, 0, 0);  // 黑色背景，透明度由alpha控制
            // Example: a preference of 0.9 is clamped to 0.8, giving alpha 204 over black. SRC_IN
            // keeps the background drawable's shape and replaces its colour.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
            // 设置ColorFilter
            backgroundView.getBackground().setColorFilter(colorFilter);
            // 更新当前值

            this.transparency = transparency;
        }
    }

    /**
     * 获取计时器是否正在运行。
     *
     * @return 如果计时器正在运行返回true，否则返回false
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 启动倒计时计时器，并初始化时间和UI组件。
     *
     * @param context           调用组件的上下文
     * @param countdownBackground 显示倒计时背景的视图
     * @param countdownText       显示倒计时时间的文本视图
     * @param hoursValue          剩余的小时数
     * @param minutesValue        剩余的分钟数
     * @param secondsValue        剩余的秒数
     */
    public void start(Context context, LinearLayout countdownBackground, TextView countdownText, long hoursValue, long minutesValue, long secondsValue) {
        this.appContext = context.getApplicationContext();
        this.backgroundRef = new WeakReference<>(countdownBackground);
        this.timeTextRef = new WeakReference<>(countdownText);
        this.hours = hoursValue;
        this.minutes = minutesValue;
        this.seconds = secondsValue;
        // When the countdown is already running, only the time and views are replaced, and the
        // existing timer keeps its one-second rhythm.
        if (!running) {
            running = true;
            startTimer();
        }
        // 创建CountdownTime对象并发布
        CountdownTime countdownTime = new CountdownTime(hours, minutes, seconds, true);
        // Posting here lets listeners show the starting time before the first tick. The running
        // flag is sent as true even when the call only updated a countdown that was already
        // running.
        EventBus.getDefault().post(countdownTime);
    }

    /**
     * 停止倒计时。
     *
     * @param switchSwitch 是否为倒计时结束
     */
    public void stop(boolean switchSwitch) {
        // stop(false) pauses and keeps the remaining time. stop(true) is the finish path: it
        // clears the saved record, starts TemporaryLockingService when the overlay permission is granted,
        // stops both countdown badge services and media, and publishes zeros.
        running = false;
        // Cancelling and nulling the timer lets a later start create a fresh one.
        if (timer != null) {
            timer.cancel();  // 取消计时器
            timer = null;
        }
        if (switchSwitch) {
            CacheToolsUtil.getInstance().putString("recordCountdown", "");
            // 倒计时结束
            if (appContext != null && PermissionManager.isGranted(appContext, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                TemporaryLockingService.start(appContext);
            }
            // 停止倒计时服务
            appContext.stopService(new Intent(appContext, CountdownRunningService.class));
            appContext.stopService(new Intent(appContext, TemporaryRunningService.class));
            // 停止倒计时期间播放的媒体
            ServiceUtil.stopAppPlayMedia(appContext);
            // 创建CountdownTime对象并发布
            CountdownTime countdownTime = new CountdownTime(0, 0, 0, false);
            EventBus.getDefault().post(countdownTime);
        } else {

            // 创建CountdownTime对象并发布
            CountdownTime countdownTime = new CountdownTime(hours, minutes, seconds, false);
            // The paused values are published so listeners can show where the countdown stopped.
            EventBus.getDefault().post(countdownTime);
        }

    }
}
