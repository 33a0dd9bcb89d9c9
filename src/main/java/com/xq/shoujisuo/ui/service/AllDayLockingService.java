/*
 * A foreground service that checks the clock once a second on the main thread against today's time
 * ranges from AppTimeRangeManager. Inside a range it shows a countdown floating window with the
 * seconds left; outside one it shows the all-day lock overlay with the next range and stops other
 * apps' media playback. A cached "theAllDayUnlockState" value, paired with the cached
 * "closeAllDayUnlockDate", can suspend the overlay: 1 hides it for that date, and 0 suppresses it
 * outside ranges. Both are reset to -1 once the date changes, and 0 is also reset when a range
 * begins. The checks start only after the device is unlocked; if it is still locked, the service
 * waits for an unlock broadcast.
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
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.lock.floating.AllDayLockManager;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppApplication;
import com.xq.shoujisuo.utils.AppTimeRangeManager;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.ServiceUtil;
import com.xq.shoujisuo.utils.TimeRange;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AllDayLockingService extends Service {
    private static final String TAG = "AllDayLockingService";
    private AppTimeRangeManager timeRangeManager;
    /**
     * Created in startChecking, so it stays null until checking has begun; the check loop must not
     * run before it is set.
     */
    public AllDayLockManager lockWindow;
    private Handler handler;
    private Runnable  checkRunnable;
    private static final String ALL_DAY_LOCK_KEY = "all_day_locking";
    /**
     * Holds the last cached unlock state read by the check loop; it is overwritten on every tick.
     */
    private int unlockState = -1;

    // 通知栏相关
    private static final int NOTIFICATION_ID = 1003;
    /**
     * Delay between checks, so remaining time and overlay state refresh about once a second.
     */
    private static final int CHECK_INTERVAL_MS = 1000;
    private NotificationManager notificationManager;
    /**
     * Guards startChecking so the loop is posted at most once, even when onStartCommand and the
     * unlock receiver both try to start it.
     */
    private boolean started = false;
    private BroadcastReceiver unlockReceiver;

    /**
     * Runs on each tick while the unlock state is below 1 (-1 or 0).
     */
    private void checkAllDayLock() {
        int day = getCurrentDayIndex();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        List<TimeRange> ranges = timeRangeManager.getTimeRanges(day);

        // 检查当前时间是否在任意时段内
        int lastTheAllDayUnlockState = CacheToolsUtil.getInstance().getInt("theAllDayUnlockState",-1);
        boolean inTimeRange = false;
        TimeRange activeRange = null;
        for (TimeRange range : ranges) {
            if (isInRange(hour, minute, second, range)) {
                inTimeRange = true;
                activeRange = range;
                // Only the first matching range in list order becomes the active one.
                break;
            }
        }
        if (inTimeRange) {
            // 确保“在时间段内”的悬浮窗只创建一次
            if (!lockWindow.isCountdownShowing()) {
                lockWindow.hideAllDayLockView();
                lockWindow.showCountdownFloating(this);
                // Entering a range ends a 0 suspension, so the overlay can return once this range
                // is over.
                if (lastTheAllDayUnlockState == 0){
                    CacheToolsUtil.getInstance().putInt("theAllDayUnlockState", -1);
                    CacheToolsUtil.getInstance().putString("closeAllDayUnlockDate","");
                }
            }
            // 在时间段内，更新倒计时剩余秒数
            int currentSeconds = (hour * 60 + minute) * 60 + second;
            // The end is taken at second zero of its end minute. For example, at 14:30:15 with a
            // range ending at 15:00, this gives 54000 - 52215 = 1785 seconds.
            int endSeconds = (activeRange.getEndHour() * 60 + activeRange.getEndMinute()) * 60;
            int remainingSeconds = endSeconds - currentSeconds;
            lockWindow.updateRemainingTime(remainingSeconds);
        } else {
            if ( lastTheAllDayUnlockState == 0) {
                SimpleDateFormat currentDateSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String currentDate = currentDateSdf.format(new Date());//格式为"yyyy-MM-dd"
                String lastCloseDate = CacheToolsUtil.getInstance().getString("closeAllDayUnlockDate","");
                // A suspension from an earlier day is cleared, and the local copy is updated so
                // the overlay can show on this same tick.
                if (!currentDate.equals(lastCloseDate)){
                    lastTheAllDayUnlockState = -1;
                    //重置
                    CacheToolsUtil.getInstance().putInt("theAllDayUnlockState", -1);
                    CacheToolsUtil.getInstance().putString("closeAllDayUnlockDate","");
                }
            }
            if (AppApplication.isScreenShown() || lastTheAllDayUnlockState == 0) {
                //不显示锁定悬浮窗
            }else {
                Log.d(TAG, "不在时间段内，显示全天锁锁定悬浮窗");
                // Can be null when no range starts later today; the next day is not searched.
                TimeRange nextRange = findNextRange(day, hour, minute);
                // 在时间段外，显示全天锁锁定悬浮窗
                lockWindow.showAllDayLockView(this, nextRange);
                //停止其它播音应用
                ServiceUtil.stopAppPlayMedia(AllDayLockingService.this);
            }

        }
    }

    private Notification buildForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel again with the same id is harmless, so this runs on every start
            // command. The builder below must use the same id.
            NotificationChannel channel = new NotificationChannel(
                    "time_check_channel",
                    "时间检查服务",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        return new NotificationCompat.Builder(this, "time_check_channel")
                .setContentTitle(getString(R.string.app_name))
                .setContentText("全天锁正在监控可用时间段")
                .setSmallIcon(R.mipmap.launcher_ic)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /**
     * Compares whole minutes and returns the first range in list order whose start is strictly
     * after now. A range starting at the current minute is skipped.
     */
    private TimeRange findNextRange(int day, int hour, int minute) {
        int currentMinutes = hour * 60 + minute;
        List<TimeRange> ranges = timeRangeManager.getTimeRanges(day);
        for (TimeRange range : ranges) {
            if (range.getStartTotalMinutes() > currentMinutes) {
                return range;
            }
        }
        return null;
    }

    // 将Calendar的星期转换为设置中的索引（0=周一...6=周日）
    private int getCurrentDayIndex() {
        Calendar now = Calendar.getInstance();
        int calendarDay = now.get(Calendar.DAY_OF_WEEK); // 1-7（周日=1..周六=7）
        // Shifts Sunday=1..Saturday=7 to Monday-first order. For example, Monday (2) gives (2+5)%7
        // = 0 and Sunday (1) gives 6.
        return (calendarDay + 5) % 7;
    }

    private boolean isDeviceUnlocked() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager is treated as unlocked, so checking starts at once.
        return km == null || !km.isDeviceLocked();
    }

    private boolean isInRange(int hour, int minute, int second, TimeRange range) {
        int currentAbsoluteTime = (hour * 60 + minute) * 60 + second;
        int minSecondHour = range.getStartTotalMinutes() * 60;
        int maxSecondHour = range.getEndTotalMinutes() * 60;
        // Both ends are inclusive, with the end at second zero of its end minute. For a range
        // ending at 15:00, 15:00:00 is inside but 15:00:01 is not, so the countdown can reach 0.
        return currentAbsoluteTime >= minSecondHour && currentAbsoluteTime <= maxSecondHour;
    }

    private void registerUnlockReceiver() {
        // Prevents registering a second receiver when onStartCommand runs again while the device
        // is still locked.
        if (unlockReceiver != null) return;

        unlockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_USER_UNLOCKED.equals(intent.getAction())
                        || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    // 设备解锁后启动主逻辑
                    if (!started) startChecking();
                    try {
                        unregisterReceiver(unlockReceiver);
                    } catch (Exception ignored) {}
                    // Cleared so onDestroy does not try to unregister it a second time.
                    unlockReceiver = null;
                }
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_UNLOCKED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(unlockReceiver, filter);
    }

    public static void launch(Context context) {
        if (context == null) return;

        // The application context keeps the intent from holding the caller, such as an Activity.
        Context appContext = context.getApplicationContext();

        Intent serviceIntent = new Intent(appContext, AllDayLockingService.class);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(serviceIntent);
            } else {
                appContext.startService(serviceIntent);
            }
        } catch (Exception e) {
            // Start failures are logged instead of thrown, so callers do not crash.
            Log.e(TAG, "启动 AllDayLockingService 失败", e);
        }
    }

    private void startChecking() {
        if (started) return;
        // The window manager must exist before the first tick, because checkAllDayLock uses it
        // right away.
        lockWindow = new AllDayLockManager(this);
        handler.post(checkRunnable);
        started = true;
        Log.d(TAG, "时间检查已启动");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timeRangeManager = AppTimeRangeManager.getInstance(this);
        handler = new Handler(Looper.getMainLooper());
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                int currentState = CacheToolsUtil.getInstance().getInt("theAllDayUnlockState",-1);
                unlockState = currentState;
                // Values below 1 run the time-range check. Values above 1 do nothing except
                // schedule the next tick.
                if (unlockState < 1 ){
                    checkAllDayLock();
                }else if(unlockState == 1){
                    SimpleDateFormat currentDateSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String currentDate = currentDateSdf.format(new Date());//格式为"yyyy-MM-dd"
                    String lastCloseDate = CacheToolsUtil.getInstance().getString("closeAllDayUnlockDate","");
                    // The same day keeps the overlay hidden; any other date resets the state to
                    // -1, so checks resume on the next tick.
                    if (currentDate.equals(lastCloseDate)){
                        //隐藏全天锁锁定浮窗
                        lockWindow.hideAllDayLockView();
                    }else {
                        //重置
                        CacheToolsUtil.getInstance().putInt("theAllDayUnlockState",-1);
                        CacheToolsUtil.getInstance().putString("closeAllDayUnlockDate","");
                    }
                }
                // Reschedules itself unconditionally; only onDestroy removes it.
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop first, so no tick runs after the views are dismissed.
        handler.removeCallbacks(checkRunnable);
        if (lockWindow != null) lockWindow.dismissAllViews();
        if (unlockReceiver != null) {
            try {
                unregisterReceiver(unlockReceiver);
            } catch (Exception ignored) {}
            unlockReceiver = null;
        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, a service started with startForegroundService must call
            // startForeground promptly or the system stops it.
            startForeground(NOTIFICATION_ID, buildForegroundNotification());
        }
        // 关键：判断设备是否已解锁
        if (isDeviceUnlocked()) {
            startChecking(); // 已解锁，直接启动
        } else {
            registerUnlockReceiver(); // 未解锁，等待解锁广播
        }
        // Asks the system to recreate the service after it is killed. Checking then begins again
        // through this method.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start commands.
        return null;
    }
}
