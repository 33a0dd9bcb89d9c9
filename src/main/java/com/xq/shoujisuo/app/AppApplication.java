package com.xq.shoujisuo.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.hjq.http.EasyConfig;
import com.hjq.toast.ToastUtils;
import com.xq.shoujisuo.utils.AppDeviceInfo;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import app.countdown.AppExitManager;
import app.net.response.ApiConfig;
import app.net.response.HttpConverter;
import okhttp3.OkHttpClient;

/**
 * The application: sets up the store, the toasts, the activity registry and the HTTP layer (server
 * and response handler) before any screen.
 */
public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CacheToolsUtil.getInstance().init(this);
        ToastUtils.init(this);
        registerActivityLifecycleCallbacks(AppExitManager.getInstance());
        EasyConfig.init(new OkHttpClient(), new ApiConfig(), new HttpConverter(this));
    }

    /** True while a screen of the app is shown: the all-day lock then leaves it usable. */
    public static boolean isScreenShown() {
        return AppExitManager.getInstance().hasStartedActivity();
    }

    /** The app and the device the activity runs on, as reported to the server. */
    public static AppDeviceInfo getAppDeviceInfo(Activity activity) {
        AppDeviceInfo.AppInfo appInfo = new AppDeviceInfo.AppInfo();
        appInfo.setName(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        appInfo.setPkgName(activity.getPackageName());
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appInfo.setVersion((int) packageInfo.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException ignored) {
            // the app's own package is always there
        }
        AppDeviceInfo.DeviceInfo.AndroidInfo androidInfo = new AppDeviceInfo.DeviceInfo.AndroidInfo();
        androidInfo.setAndroidId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        AppDeviceInfo.DeviceInfo.BaseInfo baseInfo = new AppDeviceInfo.DeviceInfo.BaseInfo();
        baseInfo.setBrand(Build.BRAND);
        baseInfo.setModel(Build.MODEL);
        baseInfo.setOsv(Build.VERSION.RELEASE);
        baseInfo.setDpi(metrics.density);
        baseInfo.setSw(metrics.widthPixels);
        baseInfo.setSh(metrics.heightPixels);
        AppDeviceInfo.DeviceInfo deviceInfo = new AppDeviceInfo.DeviceInfo();
        deviceInfo.setAndroidInfo(androidInfo);
        deviceInfo.setBaseInfo(baseInfo);
        AppDeviceInfo info = new AppDeviceInfo();
        info.setAppInfo(appInfo);
        info.setDeviceInfo(deviceInfo);
        return info;
    }
}
