package com.xq.shoujisuo.app;

import android.app.Application;

import com.hjq.http.EasyConfig;
import com.hjq.toast.ToastUtils;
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
        CacheToolsUtil.getInstance().initCE(this);
        ToastUtils.init(this);
        registerActivityLifecycleCallbacks(AppExitManager.getInstance());
        EasyConfig.init(new OkHttpClient(), new ApiConfig(), new HttpConverter(this));
    }
}
