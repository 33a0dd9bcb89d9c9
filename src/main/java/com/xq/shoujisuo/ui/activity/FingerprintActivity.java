/*
 * Shows a fingerprint prompt once the screen is set up, reports the outcome to a static listener,
 * then closes itself. initView builds the prompt and posts showPrompt 100 ms later. Results arrive
 * on the main executor and are forwarded to whichever FingerprintCallback was last passed to
 * setCallback. Success, cancellation and a failure to show the prompt finish at once, other errors
 * finish after one second, and a rejected finger leaves the prompt open. onDestroy drops the
 * listener and clears Constant.OPEN_FINGERPRINT, so a caller must set the callback again before
 * each launch.
 */
package com.xq.shoujisuo.ui.activity;

import android.os.Handler;
import android.util.Log;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.utils.Constant;

import java.util.concurrent.Executor;

public class FingerprintActivity extends AppActivity {

    private BiometricPrompt biometricPrompt;
    /**
     * Static so a caller can register it before the activity exists; every instance shares it, and
     * onDestroy nulls it, hence each use checks for null first.
     */
    private static FingerprintCallback callback;

    
    public interface FingerprintCallback {
        void onSuccess();
        void onFailed();
        void onError(int errorCode, String message);
        void onCancelled();
    }

    public static FingerprintCallback getCallback() {
        return callback;
    }

    public static void setCallback(FingerprintCallback callback) {
        FingerprintActivity.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fingerprint;
    }

    @Override
    public void initView() {
        initPrompt();
    }

    private void initPrompt() {
        // 创建回调
        Executor executor = ContextCompat.getMainExecutor(getContext());
        BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                Log.d("ContentValues", "onAuthenticationError: " + errorCode + " - " + errString);
                
                if (getCallback() != null) {
                    // Runs for every error code, cancellations included, so a cancel reaches the
                    // listener twice: onError first, then onCancelled.
                    getCallback().onError(errorCode, errString.toString());
                }
                
                // 错误代码 10 表示用户取消，13 表示点击了取消按钮
                if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || 
                    errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    if (getCallback() != null) {
                        getCallback().onCancelled();
                    }
                    // Only the two cancel codes close immediately; any other error code posts
                    // closeActivity to run one second later.
                    finish();
                } else {
                    // 其他错误，延迟关闭
                    new Handler().postDelayed(() -> closeActivity(), 1000);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                Log.d("ContentValues", "onAuthenticationFailed");
                if (getCallback() != null) {
                    // A finger that did not match only notifies onFailed; the activity stays open
                    // so the user can try again on the same prompt.
                    getCallback().onFailed();
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                Log.d("ContentValues", "onAuthenticationSucceeded");
                if (getCallback() != null) {
                    getCallback().onSuccess();
                }
                finish();
            }

            private void closeActivity() {
                finish();
            }
        };
        
        // 创建 BiometricPrompt 实例
        biometricPrompt = new BiometricPrompt(this, executor, authenticationCallback);

        // 创建 PromptInfo
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("指纹认证")
                .setSubtitle("在悬浮窗中进行身份验证")
                .setNegativeButtonText("取消")
                .setConfirmationRequired(false)
                .build();

        // 延迟 100ms 后显示认证提示
        new Handler().postDelayed(() -> showPrompt(promptInfo), 100);
    }

    /**
     * Runs from the handler post in initPrompt, so it executes after initView has returned.
     */
    private void showPrompt(BiometricPrompt.PromptInfo promptInfo) {
        try {
            biometricPrompt.authenticate(promptInfo);
            Log.d("ContentValues", "BiometricPrompt shown");
        } catch (Exception e) {
            Log.e("ContentValues", "Error showing BiometricPrompt: " + e.getMessage());
            if (getCallback() != null) {
                // The code -1 marks a failure raised while showing the prompt rather than one
                // reported by the prompt's own callback.
                getCallback().onError(-1, "显示指纹认证失败: " + e.getMessage());
            }
            finish();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        callback = null;
        Constant.OPEN_FINGERPRINT = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
