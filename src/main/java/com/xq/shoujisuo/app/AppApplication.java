package com.xq.shoujisuo.app;

import android.app.Application;

import com.hjq.toast.ToastUtils;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import app.countdown.AppExitManager;

/**
 * The application: sets up the store, the toasts and the activity registry before any screen.
 */
public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CacheToolsUtil.getInstance().initCE(this);
        ToastUtils.init(this);
        registerActivityLifecycleCallbacks(AppExitManager.getInstance());
    }
}
