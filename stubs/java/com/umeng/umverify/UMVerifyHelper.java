// Stand-in for Umeng U-Verify one-key phone login (a sign-in service, not rebuilt here): the environment is never available and every token request answers failed.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

public final class UMVerifyHelper {

    private UMTokenResultListener listener;

    private UMVerifyHelper(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String info) {}

    public void setAuthListener(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    public void setLoggerEnable(boolean enable) {}

    public void removeAuthRegisterXmlConfig() {}

    public void removeAuthRegisterViewConfig() {}

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {}

    public void setAuthUIConfig(UMAuthUIConfig config) {}

    /** Answers on the main thread that one-key login is not available. */
    public void getLoginToken(Context context, int timeout) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onTokenFailed("{\"code\":\"unavailable\",\"msg\":\"一键登录暂不可用\"}"));
    }

    public void hideLoginLoading() {}

    public void quitLoginPage() {}
}
