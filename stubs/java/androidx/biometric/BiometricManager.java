/*
 * Asks only the framework's BiometricManager, so it needs API 29 or later; androidx also falls
 * back to fingerprint checks on older versions, and this stub's Authenticators offers only
 * BIOMETRIC_STRONG.
 */
package androidx.biometric;

import android.content.Context;

/**
 * Stand-in for androidx.biometric.BiometricManager (its AAR can't be had here): asks the framework's
 * BiometricManager whether the device can authenticate with the given kinds of biometrics.
 */
public class BiometricManager {

    public static final int BIOMETRIC_SUCCESS = android.hardware.biometrics.BiometricManager.BIOMETRIC_SUCCESS;
    public static final int BIOMETRIC_ERROR_HW_UNAVAILABLE = android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
    public static final int BIOMETRIC_ERROR_NONE_ENROLLED = android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    public static final int BIOMETRIC_ERROR_NO_HARDWARE = android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    public static final int BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED =
            android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED;
    /** The framework has no biometric service to ask. */
    public static final int BIOMETRIC_ERROR_UNSUPPORTED = -2;

    public interface Authenticators {
        int BIOMETRIC_STRONG = android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG;
    }

    private final android.hardware.biometrics.BiometricManager manager;

    private BiometricManager(android.hardware.biometrics.BiometricManager manager) {
        this.manager = manager;
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager(context.getSystemService(android.hardware.biometrics.BiometricManager.class));
    }

    public int canAuthenticate(int authenticators) {
        return manager == null ? BIOMETRIC_ERROR_UNSUPPORTED : manager.canAuthenticate(authenticators);
    }
}
