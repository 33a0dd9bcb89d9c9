// Stand-in for the Alipay SDK's OpenAuthTask (a payment service, not rebuilt here): agreement signing answers not signed.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {

    public static final int NOT_DONE = 4000;

    public OpenAuthTask(Activity activity) {}

    /** The answer comes on the main thread: a result code and the sign response (JSON with its status). */
    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback, boolean showLoading) {
        Bundle result = new Bundle();
        result.putString("alipay_user_agreement_page_sign_response", "{\"status\":\"UNSIGNED\"}");
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(NOT_DONE, "未签约", result));
    }

    public enum BizType {
        Deduct
    }

    public interface Callback {

        void onResult(int resultCode, String memo, Bundle bundle);
    }
}
