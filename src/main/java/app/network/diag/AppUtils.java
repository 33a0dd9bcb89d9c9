/*
 * Static helpers for an Android app: resource-ID lookups by name, dip-to-pixel conversion, a
 * formatted timestamp, package version and name, an MD5 hex digest of the app's signing
 * certificate, and reading an asset file into a string. Each method catches its own failures and
 * returns a sentinel (0, -1, null or an empty string) instead of throwing. Throwables go to
 * ExceptionReporter, while the package and asset helpers log ordinary exceptions to AuthLogger
 * first. getSignatureMd5 builds on getPackageName and md5Hex, and getDrawableWithFallback builds
 * on getDrawableResId.
 */
package app.network.diag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.monitor.ExceptionReporter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {
    /**
     * Sixteen entries, holding each value from -1 to 14 exactly once; containsCode scans them in
     * order, so their order does not change its answer.
     */
    private static int[] allowedCodes = {3, 10, 13, 0, 14, 5, 1, 8, 9, 4, 6, 7, -1, 2, 11, 12};
    /**
     * Lowercase hex lookup, indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    /**
     * Rounds half up by adding 0.5 before truncating, so 3 dip at density 1.5 gives 4.5 + 0.5 = 5
     * px. An Exception returns the dip value unscaled, and any other Throwable returns -1.
     */
    public static int dipToPx(Context context, float dip) {
        float density;
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception ex3) {
            return (int) dip;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return -1;
        }
        return (int) ((dip * density) + 0.5f);
    }

    /**
     * An empty or null name returns 0, the same value getIdentifier gives for a missing resource,
     * so callers treat both as not found. A thrown failure returns -1.
     */
    public static int getDrawableResId(Context context, String name) {
        try {
            if (TextUtils.isEmpty(name)) {
                return 0;
            }
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return -1;
        }
    }

    /**
     * Unlike the typed helpers, there is no empty-name check, so the name goes straight to
     * getIdentifier.
     */
    public static int getResourceId(Context context, String name, String type) {
        try {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return -1;
        }
    }

    public static String getCurrentDateTime() {
        try {
            // Uses the default locale and time zone, with the Chinese year, month and day
            // characters between the date fields and a 24-hour clock after them.
            return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    /**
     * Inner catch logs ordinary exceptions, such as a package lookup failure, and the outer catch
     * reports Errors; both paths return null.
     */
    public static synchronized String getVersionName(Context context) {
        try {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                AuthLogger.logError(TaskRunner.stackTraceToString(e));
                return null;
            }
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    /**
     * Null is returned on any failure, so callers must check for it.
     */
    public static String md5Hex(byte[] data) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(data);
            byte[] digest = instance.digest();
            char[] hexChars = new char[32];
            int i = 0;
            for (int i2 = 0; i2 < 16; i2++) {
                // Masking with 255 turns a signed byte into 0 to 255, so a negative byte never
                // indexes hexDigits with a negative value.
                int value = digest[i2] & 255;
                int next = i + 1;
                // Writes the high nibble first: byte 0xAB gives 171, 171 >>> 4 = 10 ('a') and 171
                // & 15 = 11 ('b'), and i advances by two for each byte.
                hexChars[i] = hexDigits[value >>> 4];
                i = next + 1;
                hexChars[next] = hexDigits[value & 15];
            }
            return new String(hexChars);
        } catch (Exception e) {
            return null;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public static boolean containsCode(int code) {
        try {
            int i1 = 0;
            while (i1 < allowedCodes.length) {
                if (code == allowedCodes[i1]) {
                    return true;
                }
                i1++;
            }
            return false;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public static int getIdResId(Context context, String name) {
        try {
            if (TextUtils.isEmpty(name)) {
                return 0;
            }
            return context.getResources().getIdentifier(name, "id", context.getPackageName());
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return -1;
        }
    }

    public static Drawable getDrawableWithFallback(Context context, String name, String fallbackName) {
        try {
            // The fallback name is tried only when the first lookup gives 0, the not-found or
            // empty-name value; a -1 is passed on to getDrawable unchanged.
            int resId = getDrawableResId(context, name);
            if (resId == 0) {
                resId = getDrawableResId(context, fallbackName);
            }
            return resId != 0 ? context.getResources().getDrawable(resId) : null;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    /**
     * Reads the name back from the package manager's PackageInfo; getSignatureMd5 feeds this
     * result into its own lookup.
     */
    public static synchronized String getPackageName(Context context) {
        try {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                AuthLogger.logError(TaskRunner.stackTraceToString(e));
                return null;
            }
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public static int getAnimResId(Context context, String name) {
        try {
            if (TextUtils.isEmpty(name)) {
                return 0;
            }
            return context.getResources().getIdentifier(name, "anim", context.getPackageName());
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return -1;
        }
    }

    /**
     * Hashes only the first signature. An ordinary exception returns an empty string, but a
     * Throwable returns null, so callers must handle both.
     */
    public static synchronized String getSignatureMd5(Context context) {
        try {
            try {
                // 64 = PackageManager.GET_SIGNATURES
                return md5Hex(context.getPackageManager().getPackageInfo(getPackageName(context), 64).signatures[0].toByteArray());
            } catch (Exception e) {
                AuthLogger.logError(TaskRunner.stackTraceToString(e));
                return "";
            }
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public static String readAssetFile(Context context, String filename) {
        try {
            StringBuilder stringBuilder;
            try {
                // ISO_8859_1 maps each byte to one char. Lines are joined with no separator, so
                // "a\nb" is returned as "ab".
                InputStreamReader inStreamReader = new InputStreamReader(context.getResources().getAssets().open(filename), "ISO_8859_1");
                BufferedReader bufReader = new BufferedReader(inStreamReader);
                stringBuilder = new StringBuilder();
                for (String lineTxt = bufReader.readLine(); lineTxt != null; lineTxt = bufReader.readLine()) {
                    stringBuilder.append(lineTxt);
                }
                inStreamReader.close();
                bufReader.close();
                return stringBuilder.toString();
            } catch (Exception e) {
                AuthLogger.logException(e);
                return null;
            }
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }
}
