/*
 * Polls the package of the foreground app every 500 ms and starts or stops lock services depending
 * on flags and lists read from CacheToolsUtil. MonitorThread sleeps and posts message 1 to
 * handler, and handler calls checkForegroundApp on the thread that created the service. That
 * method runs up to four independent checks: a prohibited list during timed or all-day locking, an
 * allowed-use list, a time-limit list, and an advanced-mode lock on settings packages. Each last*
 * field stores the previous package for its own check, so a lock fires once per switch instead of
 * on every tick. pendingUnlockApp exempts a temporarily unlocked package until the user leaves it,
 * and onDestroy may restart the service in advanced mode.
 */
package com.xq.shoujisuo.ui.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.fragment.HomeFragment;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.ServiceUtil;
import com.xq.shoujisuo.utils.SystemUtils;

import app.common.permission.PermissionManager;
import app.bean.AppCacheBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 监听手机正在使用的应用包名
 */
public class MonitorPhoneService extends Service {


    private ActivityManager activityManager; // activityManager

    /**
     * Compared against the current package so that the prohibited-list check runs only when the
     * foreground app changes. Empty means no app has been seen yet.
     */
    private String lastTemporaryUnlockApp = ""; // 上一个临时app (包名)
    private String lastTimeLimitApp = ""; // 上一个限制时间app (包名)
    private String lastUnallowedApp = ""; // 上一个未允许使用app (包名)

    /**
     * Set when the foreground app matches the one-shot temporary unlock key. While it is
     * non-empty, the allowed-list and time-limit checks are skipped until a different non-empty
     * package appears.
     */
    private String pendingUnlockApp = ""; // 需要解除锁定的应用

    private Gson gson;

    /**
     * Starts true and is cleared only in onDestroy. The thread loop and the handler both read it,
     * which lets the polling stop.
     */
    private boolean running = true;

    private boolean monitorRunning = false; // 监测状态标志

    /**
     * The no-argument Handler binds to the looper of the constructing thread, which for a Service
     * is the main thread. Each check therefore runs there, and every lock service is started from
     * the main thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips the check while the kid launcher flag or Constant.OPEN_FINGERPRINT is set, but
            // the thread keeps posting messages every 500 ms.
            if (msg.what == 1) {
                if (isRunning(MonitorPhoneService.this)) {
                    if (
                            !CacheToolsUtil.getInstance().getBoolean("openTheKidLauncher", false)
                                    &&
                                    !Constant.OPEN_FINGERPRINT
                    ) {
                        runMonitorCheck(MonitorPhoneService.this);
                    }
                }
            }
        }
    }; // 接受消息机制
    private NotificationChannel notificationChannel; // 通知渠道
    private NotificationManager notificationManager; // 通知管理者
    /**
     * The same id is used to create the channel, tag the notification and delete the channel in
     * onDestroy. All three must match for the foreground notification to post on Android 8.0 and
     * later.
     */
    private String channelId = "serviceid";
    private String channelName = "servicename";
    /**
     * Works as a latch for advanced mode. It holds the settings package that triggered
     * LockService, and it is cleared when a non-settings package comes to the front.
     */
    private String advancedLockApp = ""; // 进阶模式锁定的应用

    // 自定义一个binder
    public class LocalBinder extends Binder {
        // 返回当前的服务

        public MonitorPhoneService getService() {
            return MonitorPhoneService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static boolean isRunning(MonitorPhoneService monitorPhoneService) {
        return monitorPhoneService.running;
    }

    public static void runMonitorCheck(MonitorPhoneService monitorPhoneService) {
        monitorPhoneService.checkForegroundApp();
    }

    public static Handler getHandler(MonitorPhoneService monitorPhoneService) {
        return monitorPhoneService.handler;
    }

    // 每 500 毫秒通知主线程检测一次前台应用
    public class MonitorThread extends Thread {
        @Override
        public void run() {
            super.run();

            // An interrupt from onDestroy is caught and printed, and one more message is still
            // sent. Because running is already false at that point, the handler ignores that
            // message and the loop then exits.
            while (isRunning(MonitorPhoneService.this)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getHandler(MonitorPhoneService.this).sendEmptyMessage(1);
            }
        }
    }

    public MonitorThread monitorThread;

    /**
     * 监测前台app局部刷新
     */
    private void checkForegroundApp() {
        // The result is compared with "" and "android" below to skip empty or system results. The
        // calls made on it assume it is not null.
        String foregroundActivityPackageName = SystemUtils.getLauncherTopApp(getApplicationContext(), activityManager);
        Log.i("MonitorPhoneService", "获取应用包名：" + foregroundActivityPackageName);

        // Example: lastTemporaryUnlockApp is "" and the foreground app is "com.a", which is not
        // temporarily unlocked. checkProhibitedApp runs, then the update below sets the field to
        // "com.a", so the next ticks on "com.a" skip the check.
        if (CacheToolsUtil.getInstance().getBoolean("openTheTemporarilyUnlock", false) || // 定时锁定
                CacheToolsUtil.getInstance().getBoolean("openTheAllDayUnlock", false) //  全天候锁定
        ) {

            // 此刻没有运行倒计时服务
            if (!ServiceUtil.isServiceRunning(CountdownLockingService.class.getName(), getApplicationContext())) {
                // 上一个app不等于当前app
                if (
                        !lastTemporaryUnlockApp.equals(foregroundActivityPackageName) &&
                                // 当前app不是空
                                !foregroundActivityPackageName.equals("")
                ) {
                    /// 判断运行的app是不是临时解锁app，不是就检测是否禁止使用
                    // 从缓存中搜索是否临时解锁app
                    String unlockTheAppTemporarily = CacheToolsUtil.getInstance().getString("unlockTheAppTemporarily", "TheNull");
                    // Only the prohibited check is skipped here, and the unlock key is not reset.
                    // The allowed-list and time-limit blocks below reset it.
                    if (foregroundActivityPackageName.equals(unlockTheAppTemporarily)) {
                        // 记录临时解锁app
                        lastTemporaryUnlockApp = CacheToolsUtil.getInstance().getString("unlockTheAppTemporarily", "TheNull");
                    } else {
                        checkProhibitedApp(foregroundActivityPackageName);
                    }
                }
            }

            // This update runs even while CountdownLockingService is active, so the last-app
            // record keeps tracking switches during a countdown.
            if (!foregroundActivityPackageName.equals(lastTemporaryUnlockApp)) {
                if (!foregroundActivityPackageName.equals("android") && !foregroundActivityPackageName.equals("")) {
                    Log.i("MonitorPhoneService", " 倒计时过程锁定：" + lastTemporaryUnlockApp + " <- " +
                            "上一个app |(包名)| 当前app -> " + foregroundActivityPackageName);
                    lastTemporaryUnlockApp = foregroundActivityPackageName;
                }
            }
        }

        if (CacheToolsUtil.getInstance().getBoolean("availableUseListEnable", false)) {
            // The check runs when the prohibited lock screen is not showing or the package differs
            // from the previous tick. This prevents the service from restarting on every tick
            // while the same blocked app stays in front.
            if (
                // 不再锁定页面时判断这个
                    !ServiceUtil.isServiceRunning(ProhibitedLockingService.class.getName(),
                            getApplicationContext()) ||
                            !foregroundActivityPackageName.equals(lastUnallowedApp)) {
                // Never blocks this app itself, the default home launcher or the system UI. All
                // checks are paused while a temporary unlock is pending.
                if (!foregroundActivityPackageName.equals("") &&
                        !foregroundActivityPackageName.equals(this.getPackageName()) &&
                        !foregroundActivityPackageName.equals(getHomeLauncherPackage()) &&
                        !foregroundActivityPackageName.equals("com.android.systemui") &&
                        pendingUnlockApp.equals("")
                ) {
                    String unlockTheAppTemporarily = CacheToolsUtil.getInstance().getString("unlockTheAppTemporarily", "TheNull");
                    if (foregroundActivityPackageName.equals(unlockTheAppTemporarily)) {
                        pendingUnlockApp = foregroundActivityPackageName;
                        // Resetting the key to the "TheNull" sentinel makes the unlock apply to a
                        // single visit. Once pendingUnlockApp is cleared, the next visit is
                        // checked again.
                        CacheToolsUtil.getInstance().putString("unlockTheAppTemporarily", "TheNull");
                    } else {
                        handleUnallowedApp(foregroundActivityPackageName);
                    }
                }
            }
            // Updated after the check, so the comparison above always sees the package from the
            // previous tick.
            if (!foregroundActivityPackageName.equals(lastUnallowedApp)) {
                if (!foregroundActivityPackageName.equals("android") && !foregroundActivityPackageName.equals("")) {
                    Log.i("MonitorPhoneService",
                            " 未设置允许使用锁定：" + lastUnallowedApp + " <- " + "上一个app " +
                                    "|(包名)| 当前app -> " + foregroundActivityPackageName);
                    lastUnallowedApp = foregroundActivityPackageName;
                }
            }
        }

        // 是否开启限制时间应用标记
        if (CacheToolsUtil.getInstance().getBoolean("turnOnTheAppTimeLimitMark", false)) {
            // 不再锁定页面时判断这个
            if ((
                    !ServiceUtil.isServiceRunning(CountdownLockingService.class.getName(), getApplicationContext()) &&
                            !ServiceUtil.isServiceRunning(ProhibitedLockingService.class.getName(),
                                    getApplicationContext()) &&
                            !ServiceUtil.isServiceRunning(LimitedTimeAppLockService.class.getName(),
                                    getApplicationContext())
            )
                    ||
                    !foregroundActivityPackageName.equals(lastTimeLimitApp)) {

                // The outer guard passes when none of the three lock services runs or the package
                // changed since the last time-limit check.
                if (!foregroundActivityPackageName.equals("android") && !foregroundActivityPackageName.equals("") && pendingUnlockApp.equals(
                        "")) {
                    Log.i("MonitorPhoneService", "检测是否限制时间应用：" + lastTimeLimitApp + " <- 上一个app (包名) 当前app -> " + foregroundActivityPackageName);

                    // 从缓存中搜索是否临时解锁app
                    String unlockTheAppTemporarily = CacheToolsUtil.getInstance().getString("unlockTheAppTemporarily", "TheNull");
                    if (foregroundActivityPackageName.equals(unlockTheAppTemporarily)) {
                        pendingUnlockApp = foregroundActivityPackageName;
                        CacheToolsUtil.getInstance().putString("unlockTheAppTemporarily", "TheNull");
                    } else {
                        checkTimeLimitApp(foregroundActivityPackageName);
                    }
                    // Unlike the other checks, this record changes only when the inner check
                    // actually ran. An empty or "android" result leaves the previous package in
                    // place.
                    lastTimeLimitApp = foregroundActivityPackageName;


                }
            }
        }

        // 是否开启进阶模式
        // 设置不弹出
        if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
            // Example: opening "com.android.settings" starts LockService and sets the latch.
            // Moving on to another settings package does not lock again, and returning to any
            // other app clears the latch.
            if (isSettingsApp(foregroundActivityPackageName)) {
                // 上一个锁定的应用不能相同
                if (advancedLockApp.equals("")) {
                    // 判断是否有悬浮窗权限
                    if (PermissionManager.isGranted(getApplicationContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)){
                        boolean lockServiceIsRunning = ServiceUtil.isServiceRunning(LockService.class.getName(), getApplicationContext());
                        if (!lockServiceIsRunning) {
                            // 执行锁定
                            startService(new Intent(getApplicationContext(), LockService.class));
                            advancedLockApp = foregroundActivityPackageName;
                            Log.i("MonitorPhoneService", "锁定设置 记录不重复上锁");
                        }
                    }
                }
            }

            if (!isSettingsApp(foregroundActivityPackageName)) {
                // 离开设置页面后清除锁定记录
                if (!advancedLockApp.equals("")) {
                    advancedLockApp = "";
                    Log.i("MonitorPhoneService", "锁定设置 恢复需上锁");
                }
            }
        }

        // 用户从暂停的应用正常返回
        if (!foregroundActivityPackageName.isEmpty() && !pendingUnlockApp.isEmpty() && !foregroundActivityPackageName.equals(pendingUnlockApp)) {
            Log.i("MonitorPhoneService", "解除临时应用" + pendingUnlockApp + "解锁状态");
            pendingUnlockApp = "";
        }

    }

    /**
     * Parses the allowed list and treats the package as allowed only if it matches an entry's
     * package name. An empty list therefore blocks every package that reaches here. The cached
     * "null" sentinel skips the check entirely.
     */
    private void handleUnallowedApp(String packageName) {
        String availableUseListJson = CacheToolsUtil.getInstance().getString("availableUseList", "null");
        if (!"null".equals(availableUseListJson)) {
            Type type = new TypeToken<List<AppCacheBean>>() {
            }.getType();
            List<AppCacheBean> appCacheBeans = gson.fromJson(availableUseListJson, type);
            boolean isAllowed = false;
            for (AppCacheBean app : appCacheBeans) {
                if (packageName.equals(app.getPackageName())) {
                    isAllowed = true;
                    break;
                }
            }

            // 不在允许使用列表中
            if (!isAllowed) {
                // 记录当前应用
                CacheToolsUtil.getInstance().putString("prohibitedUseAppNow", packageName);
                if (ProhibitedLockingService.isRunning())
                    stopService(new Intent(getApplicationContext(), ProhibitedLockingService.class));
                startService(new Intent(getApplicationContext(), ProhibitedLockingService.class));
            }
        }
    }

    /**
     * 检测禁止使用应用
     *
     * @param foregroundActivityPackageName 当前 app(包名)
     */
    private void checkProhibitedApp(String foregroundActivityPackageName) {
        // Reaches CountdownLockingService only for the first matching entry, and starts it only if
        // it is not already running.
        String prohibitedUseListJson = CacheToolsUtil.getInstance().getString("prohibitedUseList", "null");
        if (!"null".equals(prohibitedUseListJson)) {
            Type type = new TypeToken<List<AppCacheBean>>() {
            }.getType();
            List<AppCacheBean> all2 = gson.fromJson(prohibitedUseListJson, type);
            for (AppCacheBean appCacheBean : all2) {
                // 如果当前运行应用在列表中
                if (foregroundActivityPackageName.equals(appCacheBean.getPackageName())) {
                    // 记录当前应用
                    CacheToolsUtil.getInstance().putString("prohibitedAppNow", foregroundActivityPackageName);
                    // 持续服务
                    if (!ServiceUtil.isServiceRunning(CountdownLockingService.class.getName(),
                            getApplicationContext())) {
                        getApplicationContext().startService(new Intent(getApplicationContext(),
                                CountdownLockingService.class));
                    }
                    break;
                }
            }

        }
    }

    /**
     * 是否设置页面
     */
    private boolean isSettingsApp(String foregroundActivityName) {
        // Only exact matches on these three package names count as settings.
        return foregroundActivityName.equals("com.miui.securitycenter") ||
                foregroundActivityName.equals("com.huawei.systemmanager") ||
                foregroundActivityName.equals("com.android.settings");
    }


    /**
     * 检测 检测限制时间应用
     *
     * @param packageName 当前的包名
     */
    private void checkTimeLimitApp(String packageName) {
        // Example: with the list ["com.a"], a foreground "com.a" is stored as restrictedAppNow and
        // TimeLimitFloatingService is started if needed. Any other package stops that service if
        // it is running.
        String appLimitTimeList = CacheToolsUtil.getInstance().getString("appLimitTimeList",
                "null");
        if (!"null".equals(appLimitTimeList)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> all = gson.fromJson(appLimitTimeList,
                    type);
            Log.i("MonitorPhoneService", "应用限制时间列表应用计数 " + all.size() + all.toString());

            for (String s : all) {
                // 非空判断
                if (packageName != null && packageName.equals(s)) {

                    // 记录当前应用
                    CacheToolsUtil.getInstance().putString("restrictedAppNow", s);
                    // 持续服务
                    if (!ServiceUtil.isServiceRunning(TimeLimitFloatingService.class.getName(),
                            getApplicationContext())) {
                        this.startService(new Intent(getApplicationContext(),
                                TimeLimitFloatingService.class));
                    }
                    // Returns so that the stop branch below is reached only when no entry matched.
                    return;
                }
            }

            // 没有在限制中
            // 持续服务
            if (ServiceUtil.isServiceRunning(TimeLimitFloatingService.class.getName(),
                    getApplicationContext())) {
                stopService(new Intent(getApplicationContext(),
                        TimeLimitFloatingService.class));
            }

        }
    }

    /**
     * 启动监测线程的方法
     */
    private void startMonitorThread() {
        // Reuses a thread that is still alive. Otherwise it creates a new one, because a Thread
        // cannot be started twice.
        try {
            // 初始化线程
            if (monitorThread != null && monitorThread.isAlive() &&
                    monitorThread.getState() != Thread.State.TERMINATED) {
                Log.d("MonitorPhoneService", "监测线程正在运行: " + monitorThread.getState());
                return;
            }

            monitorThread = new MonitorThread();
            monitorThread.start();
            Log.d("MonitorPhoneService", "监测线程启动成功");
            monitorRunning = true;

        } catch (Exception e) {
            Log.e("MonitorPhoneService", "线程启动失败", e);
            monitorRunning = false;
            // 延迟重试
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                restartMonitorThread();
            }, 3000);
        }
    }

    /**
     * 初始化系统服务
     */
    private void initSystemServices() {
        // Must run before the first tick, since the check uses activityManager and the list
        // parsers use gson.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        gson = new Gson();
    }

    /**
     * 创建通知
     */
    private Notification buildNotification() {
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_text));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(channelId);
        }

        return notificationBuilder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("MonitorPhoneService", "监听用户正在使用应用服务 启动");

        initSystemServices();
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.d("MonitorPhoneService", "启动onStartCommand,flags=" + flags + ", startId=" + startId);

        // 兼容Android 8.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calls startForeground with notification id 1 on Android 8.0 and later. A service
            // launched with startForegroundService, as onDestroy does, must do this or the system
            // stops it.
            startForeground(1, buildNotification());
        }

        // 确保线程存活
        startMonitorThread();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("MonitorPhoneService", "监听用户正在使用应用服务 关闭");
        // Cleared before pending messages are removed, so a message the thread sends afterwards is
        // ignored by the handler.
        running = false;
        handler.removeCallbacksAndMessages(null);

        // 释放资源
        if (monitorThread != null) {
            monitorThread.interrupt();
            monitorThread = null;
        }

        monitorRunning = false;

        // notificationManager is assigned in onCreate, so this relies on onCreate having run.
        notificationManager.cancelAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(channelId);
        }

        boolean enableAdvancedMode = CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode",
                false);
        // In advanced mode, the service starts itself again on destroy unless the exitApp flag is
        // set. If timed locking is also on, TemporaryRunningService is restarted as well.
        if (
                enableAdvancedMode && !CacheToolsUtil.getInstance().getBoolean("exitApp", false)
        ) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(new Intent(getApplicationContext(),
                        MonitorPhoneService.class));
            } else {
                getApplicationContext().startService(new Intent(getApplicationContext(),
                        MonitorPhoneService.class));
            }


            // 检查是否有用退出APP
            if (!CacheToolsUtil.getInstance().getBoolean("exitApp", false)
            ) {
                // 定时锁定
                boolean openTheTemporarilyUnlock = CacheToolsUtil.getInstance().getBoolean("openTheTemporarilyUnlock", false);
                if (openTheTemporarilyUnlock) {

                    // A running TemporaryRunningService is stopped first, so the start below
                    // begins a new instance.
                    boolean serviceRunning = ServiceUtil.isServiceRunning(TemporaryRunningService.class.getName(), getApplicationContext());
                    if (serviceRunning) {
                        getApplicationContext().stopService(new Intent(getApplicationContext(), TemporaryRunningService.class));
                    }

                    Intent countdownIntent = new Intent(getApplicationContext(), TemporaryRunningService.class);
                    getApplicationContext().startService(countdownIntent);
                    // Sets a static flag on HomeFragment that tells it the temporary lock is
                    // active again.
                    HomeFragment.temporaryLockActive = true;
                }
            } else {
                CacheToolsUtil.getInstance().putBoolean("exitApp", false);
            }
        }

        super.onDestroy();
    }

    /**
     * 重启监测线程
     */
    private void restartMonitorThread() {
        startMonitorThread();
    }

    private void createNotificationChannel() {
        // 通知管理者
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);// 在Android 8.0之后，需要先创建一个渠道
        // Android 8.0 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            // 创建一个通道
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Returns the package of the default home activity, or "" when none resolves. An empty result
     * matches nothing, because empty packages are already excluded.
     */
    private String getHomeLauncherPackage() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getApplicationContext().getPackageManager().resolveActivity(intent,
                0);
        return resolveInfo != null ? resolveInfo.activityInfo.packageName : "";
    }
}
