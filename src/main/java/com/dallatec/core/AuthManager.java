/*
 * Lazily creates one shared AuthManager, saves the application context and client credentials in
 * init, then sends pre-check (mode 2) and authorization (mode 3) requests through AuthRequest,
 * which report back through a ResultCallback. The requests pass the context saved by init, so they
 * pass null if init has not run yet. Every public method catches any Throwable and hands it to
 * ExceptionReporter instead of throwing.
 */
package com.dallatec.core;

import android.content.Context;
import android.text.TextUtils;

import app.monitor.ExceptionReporter;
import com.sdk.auth.request.AuthRequest;
import com.dallatec.util.Logger;
import com.dallatec.util.ReportUtils;
import com.dallatec.util.SdkConfig;

public class AuthManager {
    /**
     * Volatile so that the double-checked lock in getInstance makes a fully built instance visible
     * to other threads.
     */
    private volatile static AuthManager instance;
    private Context appContext;

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        try {

            if (instance == null) {
                synchronized (AuthManager.class) {
                    // The second null check inside the lock stops two threads that both passed the
                    // first check from each creating an instance.
                    if (instance == null) {
                        instance = new AuthManager();
                    }
                }
            }
            return instance;
        }catch (Throwable e){
            ExceptionReporter.report(e);
            return null;
        }
    }

    /**
     * Only the first call with a non-null context and a non-empty id and key stores credentials;
     * later or invalid calls just log a message and return.
     */
    private void initSdk(Context context, String clientId, String appKey) {
        try {
            try {
                if (context == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(appKey)) {
                    Logger.logInfo("初始化参数不能为空");
                    return;
                }

                // A non-empty client id in SdkConfig means an earlier init already succeeded.
                if (!TextUtils.isEmpty(SdkConfig.getClientId())) {
                    Logger.logInfo("不可重复初始化");
                    return;
                }

                SdkConfig.setClientId(clientId);
                SdkConfig.setAppKey(appKey);


                // Runs after the credentials are stored, so the status report carries the new
                // client id.
                ReportUtils.reportStatus(context, "");
            } catch (Exception e) {
                Logger.logError("init:" + e.getMessage());
            }
        }catch (Throwable e){
            ExceptionReporter.report(e);
        }
    }

    public void requestAuth(int protocolType, ResultCallback resultCallback) {
        try {
            // mode 3: authorization request
            new AuthRequest().execute(appContext, protocolType, 3, resultCallback);
        }catch (Throwable e){
            ExceptionReporter.report(e);
            return;
        }


    }

    public void init(Context context, String clientId, String appKey) {
        try{
            appContext = context.getApplicationContext();

            initSdk(context, clientId, appKey);
        }catch (Throwable e){
            ExceptionReporter.report(e);
            return;
        }

    }

    public void requestPreCheck(int protocolType, ResultCallback resultCallback) {
        try {
            // mode 2: pre-check request
            new AuthRequest().execute(appContext, protocolType, 2, resultCallback);
        }catch (Throwable e){
            ExceptionReporter.report(e);
            return;
        }

    }
}
