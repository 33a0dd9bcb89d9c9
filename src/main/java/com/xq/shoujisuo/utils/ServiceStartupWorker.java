/*
 * Starts the app's background services from a WorkManager job. The monitoring service always
 * starts, then at most one locking mode is started, chosen from cached boolean flags checked in
 * priority order: kid launcher, temporary lock, all-day lock. doWork wraps the startup so that any
 * exception is logged and reported as Result.failure, which WorkManager does not retry.
 */
package com.xq.shoujisuo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.xq.shoujisuo.ui.service.AllDayLockingService;
import com.xq.shoujisuo.ui.service.KidLauncherService;
import com.xq.shoujisuo.ui.service.MonitorPhoneService;
import com.xq.shoujisuo.ui.service.TemporaryLockingService;
import com.xq.shoujisuo.ui.service.TemporaryRunningService;

public class ServiceStartupWorker extends Worker {
    private static final String TAG = "MyScheduleReceiver";

    public ServiceStartupWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Log.i(TAG, "WorkManager 开始启动服务");
            startServices(getApplicationContext());
            return Result.success();
        } catch (Exception e) {
            Log.e(TAG, "启动服务失败", e);
            return Result.failure();
        }
    }

    private void startServiceWithVersionCheck(Context context, Intent intent) {
        // From API 26 the foreground variant is used, because ordinary background service starts
        // are restricted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent);
        else context.startService(intent);
    }

    // 开机之后启动服务
    private void startServices(Context context) {
        startServiceWithVersionCheck(context, new Intent(context, MonitorPhoneService.class));
        // Only the first flag found true takes effect, so the kid launcher overrides both lock
        // modes.
        if (CacheToolsUtil.getInstance().getBoolean("openTheKidLauncher", false))
            startServiceWithVersionCheck(context, new Intent(context, KidLauncherService.class));
        else if (CacheToolsUtil.getInstance().getBoolean("openTheTemporarilyUnlock", false)) {
            Log.i(TAG, "开机自启动打开临时锁");
            String string = CacheToolsUtil.getInstance().getString("recordCountdown", "");
            // A missing or "0/0/0" countdown record locks at once; any other record resumes
            // TemporaryRunningService.
            if (string.isEmpty() || string.equals("0/0/0")) {
                TemporaryLockingService.start(context);
                // 退到桌面
                ServiceUtil.stopAppPlayMedia(context);
            } else
                startServiceWithVersionCheck(context, new Intent(context, TemporaryRunningService.class));
        } else if (CacheToolsUtil.getInstance().getBoolean("openTheAllDayUnlock", false)) {
            Log.i(TAG, "开机自启动打开全天锁");
            // Checked so a boot-time run does not start a second all-day lock.
            if (!ServiceUtil.isServiceRunning(AllDayLockingService.class.getName(), context))
                startServiceWithVersionCheck(context, new Intent(context, AllDayLockingService.class));
        }
    }
}
