package com.xq.shoujisuo.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The phone's maker, and its page where the user lets the app start on its own.
 */
public class MobileInfoUtils {

    /** The maker's name as the system gives it, e.g. "Xiaomi", "HUAWEI", "OPPO", "honor". */
    public static String getMobileType() {
        return Build.MANUFACTURER;
    }

    /** Opens the maker's auto-start settings, or the app's details page where there is none. */
    public void jumpStartInterface(Context context) {
        String maker = getMobileType().toLowerCase();
        ComponentName component = null;
        if (maker.equals("xiaomi")) {
            component = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (maker.equals("huawei") || maker.equals("honor")) {
            component = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (maker.equals("oppo")) {
            component = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (maker.equals("vivo")) {
            component = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        }
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        Intent intent = component == null ? details : new Intent().setComponent(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            context.startActivity(details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
