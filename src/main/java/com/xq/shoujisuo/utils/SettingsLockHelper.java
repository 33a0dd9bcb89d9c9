/*
 * Decides whether the package now in front belongs to the settings area and, if so, makes sure
 * SelfLockService is running and sends the user back to the home screen. lockIfNeeded is the entry
 * point: it checks the password unlock deadline and the short quiet period from suppressRelock,
 * then sorts the package as core settings, a related page reached shortly after core settings, or
 * a system app seen while a lock is active. Timing and lock state live in static volatile fields
 * shared by every caller, so each check reads the values left by earlier calls.
 */
package com.xq.shoujisuo.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import app.common.permission.PermissionManager;

import com.xq.shoujisuo.ui.service.KidAccessibilityService;
import com.xq.shoujisuo.ui.service.SelfLockService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设置联动锁定管理器。
 */
public class SettingsLockHelper {
    private static final String TAG = "SettingsLockHelper";

    /**
     * Opening one of these stamps sLastCoreSettingsTime, which opens the follow window for the
     * related packages below.
     */
    private static final Set<String> CORE_SETTINGS_PACKAGES = new HashSet<>(Arrays.asList(
            "com.android.settings",
            "com.vivo.settings",
            "com.iqoo.secure",
            "com.huawei.systemmanager",
            "com.hihonor.systemmanager",
            "com.oplus.settings",
            "com.coloros.settings"
    ));

    /**
     * Permission and installer screens count only when they appear within RELATED_FOLLOW_WINDOW of
     * a core settings visit; opened on their own, lockIfNeeded ignores them.
     */
    private static final Set<String> RELATED_SETTINGS_PACKAGES = new HashSet<>(Arrays.asList(
            "com.android.permissioncontroller",
            "com.google.android.permissioncontroller",
            "com.vivo.permissionmanager",
            "com.android.packageinstaller",
            "com.google.android.packageinstaller",
            "com.vivo.packageinstaller",
            "com.miui.packageinstaller",
            "com.lbe.security.miui",
            "com.miui.permcenter"
    ));

    private static volatile long sLastCoreSettingsTime = 0;
    /**
     * Set whenever a package is treated as settings; cleared inside an unlock window or when the
     * service is not running. While it is true, system apps are treated as settings too.
     */
    private static volatile boolean sSettingsLockActive = false;
    /**
     * Null until getLauncherPackages first runs; after that the static cache is never refreshed.
     */
    private static volatile Set<String> sLauncherPackages = null;

    /**
     * Lists every activity that answers the HOME intent once. The result is cached even when empty
     * or when the query threw, so a failed lookup is not retried in this process.
     */
    private static Set<String> getLauncherPackages(Context context) {
        if (sLauncherPackages != null) return sLauncherPackages;
        Set<String> result = new HashSet<>();
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            for (android.content.pm.ResolveInfo ri : context.getPackageManager()
                    .queryIntentActivities(homeIntent,
                            android.content.pm.PackageManager.MATCH_DEFAULT_ONLY)) {
                if (ri.activityInfo != null) result.add(ri.activityInfo.packageName);
            }
        } catch (Exception e) {
            Log.w(TAG, "获取桌面包名失败");
        }
        sLauncherPackages = result;
        return sLauncherPackages;
    }

    /**
     * Milliseconds. Example: core settings at t=0, a permission page at t=4000 is locked, but one
     * at t=6000 is ignored.
     */
    private static final long RELATED_FOLLOW_WINDOW = 5000;

    private static final long KICK_INTERVAL = 500;
    private static volatile long sLastKickTime = 0;

    private static final long RELOCK_SUPPRESS_DURATION = 1000;
    private static volatile long sRelockSuppressUntil = 0;

    /**
     * Goes through the accessibility service first and falls back to a HOME intent only when that
     * returns false. Context is checked only on the fallback path. NEW_TASK lets a non-activity
     * context start it.
     */
    public static void goHomeNow(Context context) {
        boolean succeeded = KidAccessibilityService.backToDesktop();
        if (succeeded) {
            Log.i(TAG, "已通过无障碍返回桌面");
            return;
        }
        if (context == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            Log.i(TAG, "已尝试跳转桌面");
        } catch (Exception e) {
            Log.e(TAG, "跳转桌面失败", e);
        }
    }

    /**
     * Holds an epoch-millisecond deadline in CacheToolsUtil; the default 0 means there is no
     * window.
     */
    private static final String KEY_SETTINGS_UNLOCK_UNTIL = "settingsUnlockUntil";

    public static boolean isInUnlockWindow() {
        return System.currentTimeMillis()
                < CacheToolsUtil.getInstance().getLong(KEY_SETTINGS_UNLOCK_UNTIL, 0);
    }

    /**
     * Holds false results too, including packages whose lookup threw, so each package is checked
     * at most once per process.
     */
    private static final Map<String, Boolean> sSystemAppCache = new ConcurrentHashMap<>();

    /**
     * Returns false for this app, the system UI and launchers, so the home screen the user is sent
     * to never counts as settings. Every other package is protected if it carries FLAG_SYSTEM or
     * FLAG_UPDATED_SYSTEM_APP.
     */
    private static boolean isProtectedSystemApp(Context context, String packageName) {
        Boolean cached = sSystemAppCache.get(packageName);
        if (cached != null) return cached;

        boolean isProtected = false;
        try {
            // 自身、系统界面和桌面不按受保护的系统应用处理
            if (packageName.equals(context.getPackageName())) {

            } else if ("com.android.systemui".equals(packageName)) {

            } else if (getLauncherPackages(context).contains(packageName)) {

            } else {
                // Throws for an unknown package; the catch below leaves the result false.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                isProtected = (info.flags
                        & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            }
        } catch (Exception e) {
            Log.w(TAG, "判断系统应用失败：" + packageName);
        }
        sSystemAppCache.put(packageName, isProtected);
        return isProtected;
    }

    /**
     * Makes lockIfNeeded return early for the next 1000 ms, so closing the password window does
     * not trip the lock again at once.
     */
    public static void suppressRelock() {
        sRelockSuppressUntil = System.currentTimeMillis() + RELOCK_SUPPRESS_DURATION;
        Log.i(TAG, "用户主动关闭密码窗，暂停重新上锁 " + RELOCK_SUPPRESS_DURATION + "ms");
    }

    private static boolean isRelockSuppressed() {
        return System.currentTimeMillis() < sRelockSuppressUntil;
    }

    /**
     * Unlike lockIfNeeded, this applies no follow window: a related package matches at any time.
     */
    public static boolean isSettingsPackage(String packageName) {
        return packageName != null && !packageName.isEmpty()
                && (CORE_SETTINGS_PACKAGES.contains(packageName)
                || RELATED_SETTINGS_PACKAGES.contains(packageName));
    }

    /**
     * Sends the user home at most once per 500 ms. sLastKickTime moves only when a kick happens,
     * so calls at 0, 300 and 600 ms kick at 0 and 600.
     */
    private static void kickOutToHome(Context context) {
        long now = System.currentTimeMillis();
        if (now - sLastKickTime < KICK_INTERVAL) return;
        sLastKickTime = now;
        Log.i(TAG, "进入设置页 → 推回桌面，密码窗显示在桌面");
        goHomeNow(context);
    }

    public static void lockIfNeeded(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return;
        }

        // Clearing the flag here stops the system-app rule from carrying over past an unlock.
        if (isInUnlockWindow()) {
            sSettingsLockActive = false;
            return;
        }

        if (isRelockSuppressed()) {
            Log.d(TAG, "密码窗刚被用户关闭，静默期内忽略本次上锁：" + packageName);
            return;
        }

        // Asks ActivityManager for up to 100 running services and matches on class name.
        boolean serviceRunning = ServiceUtil.isServiceRunning(
                SelfLockService.class.getName(), context);
        // Because the flag is cleared before the checks below, the system-app branch can only
        // match while the service is already running.
        if (!serviceRunning) {
            sSettingsLockActive = false;
        }

        if (CORE_SETTINGS_PACKAGES.contains(packageName)) {
            sLastCoreSettingsTime = System.currentTimeMillis();
        } else if (RELATED_SETTINGS_PACKAGES.contains(packageName)) {
            // Stale core visit: too much time has passed since core settings, so nothing is locked
            // and the flag is left as it was.
            if (System.currentTimeMillis() - sLastCoreSettingsTime > RELATED_FOLLOW_WINDOW) {
                return;
            }
            Log.i(TAG, "命中设置二级页面：" + packageName);
        } else if (sSettingsLockActive && isProtectedSystemApp(context, packageName)) {
            Log.i(TAG, "锁定中进入系统级页面，按设置域处理：" + packageName);
        } else {
            return;
        }

        sSettingsLockActive = true;

        // The service is started only when it is not running and the overlay permission is
        // granted.
        if (!serviceRunning
                && PermissionManager.isGranted(
                context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            try {
                context.startService(SelfLockService.createIntent(context, true));
                Log.i(TAG, "锁定系统设置：" + packageName);
            } catch (Exception e) {
                Log.e(TAG, "启动设置锁定服务失败", e);
            }
        }

        // Runs even when the permission is missing or the service failed to start.
        kickOutToHome(context);
    }

}
