/*
 * Collects device, app, network and SIM identifiers and packs them into a DeviceParams object
 * serialized to JSON with fastjson. buildSimpleParams and buildFullParams share the same OS,
 * model, brand, package, signature and network getters; the full variant also pulls IMEI, IMSI,
 * ICCID, inner IP, an access code and a csrf value, while the simple variant adds
 * AuthConfig.uniqueId instead. IMEI and IMSI are skipped when isAndroid10Restricted holds, and
 * READ_PHONE_STATE is checked before TelephonyManager is queried. Most public methods report any
 * Throwable to ExceptionReporter and return null, -1 or false in its place.
 */
package app.network.diag;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.auth.model.DeviceParams;
import app.auth.request.AuthConfig;
import app.monitor.ExceptionReporter;

import com.alibaba.fastjson.JSON;

import d.i.a.a.d.a_2;
import d.i.a.a.g.q;

/**
 * @description 设备信息
 */

public class DeviceInfo {

    /**
     * 获取IMEI号，无法获取时使用 ANDROID_ID
     *
     * @param context 上下文
     * @return result IMEI号
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        try {
            // Starts empty: on a restricted device it is returned as is, and when the permission
            // is denied the ANDROID_ID lookup below fills it in.
            String result = "";
            try {
                //Android10及以上不获取
                if (isAndroid10Restricted(context))
                    return result;

                if (PermissionUtils.getPermissionStatus(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    result = tm.getDeviceId();
                }

                // getDeviceId can give null or empty even with the permission granted; in that
                // case, or when the permission was denied, ANDROID_ID is used, so the IMEI field
                // may hold either kind of identifier.
                if (TextUtils.isEmpty(result)) {
                    result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception e) {
                // A failure in the lookup is only logged, and only in debug mode; the method then
                // returns whatever result held at that point, such as an empty string.
                AuthLogger.logError(TaskRunner.stackTraceToString(e));
            }

            return result;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }

    /**
     * 构建基础设备参数
     *
     * @param context 上下文
     * @return result 设备参数JSON
     */
    public static String buildSimpleParams(Context context, String schemeCode, String vendorKey) {
        try {
            DeviceParams deviceParams = new DeviceParams();
            deviceParams.setOsVersion(getOsVersion());
            deviceParams.setDeviceName(DeviceInfo.getDeviceModel());
            deviceParams.setDeviceBrand(getBrandModel());
            deviceParams.setPackageName(AppUtils.getPackageName(context));
            deviceParams.setAppVersion(AppUtils.getVersionName(context));
            deviceParams.setSign(AppUtils.getSignatureMd5(context));
            deviceParams.setVendorKey(vendorKey);
            // The SDK version is a fixed literal here and in buildFullParams, so the two must be
            // changed together.
            deviceParams.setSdkVersion("2.10.0");
            deviceParams.setOperatorCode(ChannelUtils.getOperatorCode(context));
            deviceParams.setNetworkType(ChannelUtils.getNetworkType(context));
            deviceParams.setSceneCode(schemeCode);
            // Only the simple builder sends uniqueId; the full builder leaves it unset.
            deviceParams.setUniqueId(AuthConfig.uniqueId);
            return JSON.toJSONString(deviceParams);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }

    /**
     * 构建完整设备参数，包含IMEI、IMSI、ICCID等
     */
    public static String buildFullParams(Context context, String schemeCode, String key, String vendorKey, String csrf) {
        try {
            DeviceParams deviceParams = new DeviceParams();
            deviceParams.setAccessCode(key);
            deviceParams.setOsVersion(getOsVersion());
            deviceParams.setDeviceName(DeviceInfo.getDeviceModel());
            // Each of these three identifier getters may return null or an empty string; fastjson
            // by default leaves null fields out of the JSON.
            deviceParams.setImei(getImei(context));
            deviceParams.setImsi(getImsi(context));
            deviceParams.setIccid(getIccid(context));
            deviceParams.setDeviceBrand(getBrandModel());
            deviceParams.setPackageName(AppUtils.getPackageName(context));
            deviceParams.setAppVersion(AppUtils.getVersionName(context));
            deviceParams.setSign(AppUtils.getSignatureMd5(context));
            deviceParams.setVendorKey(vendorKey);
            deviceParams.setSdkVersion("2.10.0");
            deviceParams.setOperatorCode(ChannelUtils.getOperatorCode(context));
            deviceParams.setNetworkType(ChannelUtils.getNetworkType(context));
            deviceParams.setInnerIP(ChannelUtils.getInnerIp());

            deviceParams.setCsrf(csrf);
            deviceParams.setSceneCode(schemeCode);
            return JSON.toJSONString(deviceParams);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }

    /**
     * 获取系统版本号
     *
     * @return result 系统版本号
     */
    public static String getOsVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }

    /**
     * 判断应用与系统是否均为 Android10 及以上
     */
    public static boolean isAndroid10Restricted(Context context) {
        try {
            // Both the app's targetSdkVersion and the running OS must be at API 29 or higher; for
            // example, an app targeting 28 on an API 30 device gets false and still attempts the
            // phone identifiers. If getSdkInt falls back to -1 the check is also false.
            return context.getApplicationInfo().targetSdkVersion >= 29 && getSdkInt() >= 29;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return false;
    }

    public static int getSdkInt() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return -1;
    }

    /**
     * 获取国际移动用户识别码
     *
     * @param context 上下文
     * @return result 国际移动用户识别码
     */
    @SuppressLint("MissingPermission")
    public static String getImsi(Context context) {
        try {
            String result = null;
            try {
                //Android10及以上不获取
                if (isAndroid10Restricted(context))
                    return "";
                TelephonyManager tm = (TelephonyManager) context
                        .getApplicationContext().getSystemService(
                                Context.TELEPHONY_SERVICE);

                // Unlike getImei, a denied READ_PHONE_STATE permission returns null here, while a
                // restricted device or a null subscriber id gives an empty string, so callers can
                // tell these cases apart.
                if (PermissionUtils.getPermissionStatus(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }

                result = tm.getSubscriberId();

                if (result == null)
                    result = "";

            } catch (Exception e) {
                AuthLogger.logError(TaskRunner.stackTraceToString(e));
            }
            return result;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }

    /**
     * 获取手机型号，最长20个字符
     *
     * @return result 手机型号
     */
    public static String getDeviceModel() {
        try {
            String model = Build.MODEL;
            // Example: a 25-character model name keeps its first 20 characters, and names of 20 or
            // fewer pass through unchanged; a null Build.MODEL would throw, be reported, and yield
            // null.
            if (model.length() > 20) {
                model = model.substring(0, 20);
            }

            return model;

        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }

    /**
     * 获取集成电路卡识别码(固化在手机SIM卡中)
     *
     * @param context 上下文
     * @return result 集成电路卡识别码
     */
    public static String getIccid(Context context) {
        try {
            // a_2.o(context).p(context) is called before the value is read from q.a(context).h();
            // an ordinary Exception from either yields null without any report, while Errors and
            // other non-Exception Throwables go to ExceptionReporter.
            a_2.o(context).p(context);
            return q.a(context).h();
        } catch (Exception e) {
            // 获取失败时返回 null
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }

    /**
     * 获取手机品牌和型号
     *
     * @return result 品牌:型号
     */
    public static String getBrandModel() {
        try {
            // Brand and model are joined with a colon, e.g. brand X and model Y give "X:Y"; unlike
            // getDeviceModel, the model is not truncated here.
            return Build.BRAND + ":" + Build.MODEL;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }


    /**
     * 获取手机的宽度像素
     */
    public static int getScreenWidth(Context mContext) {
        try {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            // If the window service is unavailable, the fresh DisplayMetrics keeps its default of
            // 0, so the result is 0; -1 is returned only when an exception is thrown.
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(outMetrics);
            }
            return outMetrics.widthPixels;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return -1;
    }

    /**
     * 获取手机的高度像素
     */
    public static int getScreenHeight(Context mContext) {
        try {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            if (wm != null) {
                // Same fallback as getScreenWidth: 0 when there is no WindowManager, -1 on an
                // exception.
                wm.getDefaultDisplay().getMetrics(outMetrics);
            }
            return outMetrics.heightPixels;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return -1;
    }
}
