/*
 * Checks three app permissions, each in its own static method that returns a boolean and shares no
 * state with the others, so they can be called in any order. Background activity start is read in
 * one of two ways: through a hidden AppOpsManager method found by reflection, or from a content
 * provider at a fixed URI. Both of those turn any exception into false. Usage-stats access uses
 * the public app-op check, or a runtime permission check below API 21.
 */
package com.xq.shoujisuo.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class AccessRequestUtils {

    public static final String TAG = "AccessRequestUtils";

    /**
     * 判断是否允许后台启动 Activity 权限
     * 注意：此权限没有公开API，需要反射调用
     *
     * @param context 上下文
     * @return true：允许；false：拒绝或不支持
     */
    public static boolean isAllowedBackPopPermission(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // checkOpNoThrow(int, int, String) 是隐藏方法，通过反射调用
            Class<?> clazz = ops.getClass();
            // The lookup needs the exact (int, int, String) parameter list. If no such method
            // exists on the device, NoSuchMethodException lands in the catch and the result is
            // false.
            Method m = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            // Passed as the op code in the first argument; the check is made for this app's own
            // uid and package name.
            int OP_START_ACTIVITY = 10021;
            // The reflective call returns a boxed mode. A failed cast, or an exception thrown
            // inside the invoked method, is also caught below.
            Integer result = (Integer) m.invoke(ops, OP_START_ACTIVITY, android.os.Process.myUid(), context.getPackageName());
            // Only MODE_ALLOWED counts; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all give
            // false.
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e(TAG, "not support");
            return false;
        }
    }

    // vivo后台弹出权限检查
    public static boolean getvivoBgStartActivityPermissionStatus(Context context) {
        String packageName = context.getPackageName();
        // The row for this package is looked up by pkgname at this fixed provider URI. If no
        // provider answers, the query returns null or throws, and both paths end in false.
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{packageName};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is read, and its currentstate column decides the
                // result.
                int index = cursor.getColumnIndex("currentstate");
                int status = cursor.getInt(index);
                // The cursor is closed before each return, including in the catch, because the
                // method owns it from the query onward.
                cursor.close();
                // currentstate 为 0 表示允许
                return status == 0;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return false;
            }
        } catch (Throwable t) {
            // Catching Throwable means even errors raised by the provider call fall through to the
            // false at the end.
            t.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 判断是否有使用情况访问权限
     *
     * @param context 上下文
     * @return true 有权限   false 没有权限
     */
    @SuppressLint("WrongConstant")
    public static boolean getAccessToUsageRecords(@NonNull Context context) {
        boolean flag = true;
        int sdkVersion = Build.VERSION.SDK_INT;
        // Below API 21 there is no usage-stats app op, so the permission check is used; from
        // API 21 the app-op check below runs.
        if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            @SuppressLint("WrongConstant") int mode = appOps
                    .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                            context.getPackageName());
            // Any mode other than MODE_ALLOWED, MODE_DEFAULT included, gives false.
            flag = mode == AppOpsManager.MODE_ALLOWED;
        }
        return flag;
    }
}
