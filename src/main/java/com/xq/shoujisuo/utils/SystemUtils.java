package com.xq.shoujisuo.utils;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app in the foreground (from the usage events) and app lookups by name.
 */
public final class SystemUtils {

    private static final long LOOK_BACK_MILLIS = 60 * 60 * 1000L;

    private SystemUtils() {}

    /** The package of the app now in the foreground, "" when the usage events don't tell. */
    public static String getLauncherTopApp(Context context) {
        UsageStatsManager manager = context.getSystemService(UsageStatsManager.class);
        if (manager == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        UsageEvents events = manager.queryEvents(now - LOOK_BACK_MILLIS, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String top = "";
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                top = event.getPackageName();
            }
        }
        return top;
    }

    public static String getLauncherTopApp(Context context, ActivityManager activityManager) {
        return getLauncherTopApp(context);
    }

    /** The package of the installed app with that label, null when none has it. */
    public static String getPackageNameByAppName(Context context, String appName) {
        PackageManager manager = context.getPackageManager();
        for (ApplicationInfo info : manager.getInstalledApplications(0)) {
            if (info.loadLabel(manager).toString().equals(appName)) {
                return info.packageName;
            }
        }
        return null;
    }
}
