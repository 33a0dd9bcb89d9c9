/*
 * Wraps the framework prompt directly rather than a fragment, and offers no cancelAuthentication,
 * unlike androidx.
 */
package androidx.biometric;

import android.app.Activity;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

/**
 * Stand-in for androidx.biometric.BiometricPrompt (its AAR can't be had here): shows the framework's
 * BiometricPrompt and reports its outcome to an {@link AuthenticationCallback}.
 */
public class BiometricPrompt {

    public static final int ERROR_USER_CANCELED = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED;
    public static final int ERROR_NEGATIVE_BUTTON = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON;

    private final Activity activity;
    private final Executor executor;
    private final AuthenticationCallback callback;

    /**
     * Takes any Activity, where androidx requires a FragmentActivity or Fragment.
     */
    public BiometricPrompt(Activity activity, Executor executor, AuthenticationCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    /** The negative button ends the prompt as the error {@link #ERROR_NEGATIVE_BUTTON}. */
    public void authenticate(PromptInfo info) {
        android.hardware.biometrics.BiometricPrompt prompt = new android.hardware.biometrics.BiometricPrompt.Builder(activity)
                .setTitle(info.title)
                .setSubtitle(info.subtitle)
                .setNegativeButton(info.negativeButtonText, executor,
                        (dialog, which) -> callback.onAuthenticationError(ERROR_NEGATIVE_BUTTON, info.negativeButtonText))
                .setConfirmationRequired(info.confirmationRequired)
                .build();
        prompt.authenticate(new CancellationSignal(), executor, new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
                // The result is always empty here, unlike androidx, whose result carries the
                // crypto object and authentication type.
                callback.onAuthenticationSucceeded(new AuthenticationResult());
            }
        });
    }

    public abstract static class AuthenticationCallback {

        public void onAuthenticationError(int errorCode, CharSequence errString) {}

        public void onAuthenticationFailed() {}

        public void onAuthenticationSucceeded(AuthenticationResult result) {}
    }

    /** A successful authentication. */
    public static class AuthenticationResult {}

    public static class PromptInfo {

        private final CharSequence title;
        private final CharSequence subtitle;
        private final CharSequence negativeButtonText;
        private final boolean confirmationRequired;

        private PromptInfo(Builder builder) {
            title = builder.title;
            subtitle = builder.subtitle;
            negativeButtonText = builder.negativeButtonText;
            confirmationRequired = builder.confirmationRequired;
        }

        public static class Builder {

            private CharSequence title;
            private CharSequence subtitle;
            private CharSequence negativeButtonText;
            private boolean confirmationRequired = true;

            public Builder setTitle(CharSequence title) {
                this.title = title;
                return this;
            }

            public Builder setSubtitle(CharSequence subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public Builder setNegativeButtonText(CharSequence text) {
                negativeButtonText = text;
                return this;
            }

            public Builder setConfirmationRequired(boolean required) {
                confirmationRequired = required;
                return this;
            }

            /**
             * Builds without checks, unlike androidx, which throws IllegalArgumentException when
             * the title or the required negative button text is empty.
             */
            public PromptInfo build() {
                return new PromptInfo(this);
            }
        }
    }
}
