/*
 * Turns BiometricManager.canAuthenticate results for strong biometrics into a six-value enum, then
 * derives a boolean and a display message from that status. Each public method queries the system
 * again through checkBiometricStatus, so nothing is cached and each result reflects the device at
 * call time.
 */
package com.xq.shoujisuo.utils;

import android.content.Context;

import androidx.biometric.BiometricManager;

public class BiometricAuthHelper {

    /**
     * The context passed in is kept for the helper's lifetime and used on every status check.
     */
    private Context context;

    public BiometricAuthHelper(Context context) {
        this.context = context;
    }

    // 定义明确的枚举类，不使用 Boolean
    public enum BiometricStatus {
        AVAILABLE,                    // 可用
        NOT_SUPPORTED,               // 不支持
        NOT_ENROLLED,                // 未录入
        HARDWARE_UNAVAILABLE,        // 硬件不可用
        SECURITY_UPDATE_NEEDED,      // 需要安全更新
        UNKNOWN_ERROR                // 未知错误
    }

    /**
     * 检查指纹识别状态
     */
    public BiometricStatus checkBiometricStatus() {
        BiometricManager biometricManager = BiometricManager.from(context);

        // Only BIOMETRIC_STRONG is queried, so the status describes that authenticator class
        // alone.
        int result = biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
        );

        switch (result) {
            // Both BIOMETRIC_ERROR_UNSUPPORTED and BIOMETRIC_ERROR_NO_HARDWARE map to
            // NOT_SUPPORTED, so callers can't tell them apart.
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                return BiometricStatus.NOT_SUPPORTED;

            case BiometricManager.BIOMETRIC_SUCCESS:
                return BiometricStatus.AVAILABLE;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return BiometricStatus.NOT_ENROLLED;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return BiometricStatus.NOT_SUPPORTED;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return BiometricStatus.HARDWARE_UNAVAILABLE;

            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                return BiometricStatus.SECURITY_UPDATE_NEEDED;

            // Any other code, BIOMETRIC_STATUS_UNKNOWN included, becomes UNKNOWN_ERROR.
            default:
                return BiometricStatus.UNKNOWN_ERROR;
        }
    }

    /**
     * 便捷方法：转换为布尔值（如果只需要知道是否可用）
     */
    public boolean isBiometricReady() {
        // Every status other than AVAILABLE, NOT_ENROLLED included, gives false.
        return checkBiometricStatus() == BiometricStatus.AVAILABLE;
    }

    /**
     * 获取详细的状态描述
     */
    public String getBiometricStatusMessage() {
        BiometricStatus status = checkBiometricStatus();

        switch (status) {
            case AVAILABLE:
                return "指纹识别可用";
            case NOT_ENROLLED:
                return "设备支持指纹识别，但未注册任何指纹";
            case NOT_SUPPORTED:
                return "设备不支持指纹识别";
            case HARDWARE_UNAVAILABLE:
                return "指纹硬件暂时不可用";
            case SECURITY_UPDATE_NEEDED:
                return "需要安全更新";
            case UNKNOWN_ERROR:
                return "未知错误";
            // Not reached with the current enum values, but the method needs it to return on every
            // path and compile.
            default:
                return "无法确定指纹状态";
        }
    }
}
