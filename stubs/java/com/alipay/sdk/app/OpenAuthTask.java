// Stand-in for the Alipay SDK's OpenAuthTask (a payment service, not rebuilt here): agreement signing answers not signed, unless a test has called answerSigned(true).
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {

    public static final int OK = 9000;
    public static final int NOT_DONE = 4000;

    private static boolean signed;

    public OpenAuthTask(Activity activity) {}

    /** Only a test's own call makes the signing answer signed. */
    public static void answerSigned(boolean answer) {
        signed = answer;
    }

    /** The answer comes on the main thread: a result code and the sign response (JSON with its status). */
    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback, boolean showLoading) {
        Bundle result = new Bundle();
        result.putString("alipay_user_agreement_page_sign_response",
                "{\"status\":\"" + (signed ? "NORMAL" : "UNSIGNED") + "\"}");
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onResult(signed ? OK : NOT_DONE, signed ? "签约成功" : "未签约", result));
    }

    public enum BizType {
        Deduct
    }

    public interface Callback {

        void onResult(int resultCode, String memo, Bundle bundle);
    }
}
