/*
 * Wraps permission checks and result-returning activity launches so that any Throwable is passed
 * to ExceptionReporter.report instead of reaching the caller. Each method then falls back to a
 * conservative outcome.
 */
package app.network.diag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import app.monitor.ExceptionReporter;

public class PermissionUtils {
    public static int getPermissionStatus(Context context, String permission) {
        try {
            return ContextCompat.checkSelfPermission( context, permission);
        } catch (Throwable ex) {
            ExceptionReporter.report(ex);
        }

        // Reached only after a reported failure, so a check that throws is treated the same as a
        // refused permission, never as granted.
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * @param activity    Calling activity
     * @param intent      Intent
     * @param requestCode Request Code
     */
    public static void startActivityForResultWithAnimation(Activity activity, Intent intent, int requestCode,
                                                           String activityOpenEnterAnimation, String activityOpenExitAnimation) {
        try {
            Bundle options = null;
            // Custom transition options are built only when both animation names are non-empty. If
            // either is null or empty, options stays null and the launch uses the default
            // transition.
            if (!TextUtils.isEmpty(activityOpenEnterAnimation) && !TextUtils.isEmpty(activityOpenExitAnimation)) {
                options = ActivityOptionsCompat.makeCustomAnimation(activity,
                        AppUtils.getAnimResId(activity, activityOpenEnterAnimation), AppUtils.getAnimResId(activity, activityOpenExitAnimation)).toBundle();
            }
            // The animation resource ids are resolved inside the same try block, so a failed
            // lookup also aborts the launch and is only reported.
            ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
        } catch (Throwable ex) {
            ExceptionReporter.report(ex);
        }
    }

}
