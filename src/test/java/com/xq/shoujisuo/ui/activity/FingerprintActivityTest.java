/*
 * Drives the fingerprint screen through a user cancel. A recording callback is installed and the
 * fingerprint flag is set before the screen is built. Robolectric's biometric shadow then ends the
 * current session with the user-cancel error. The test checks the order of the callbacks, that the
 * screen finishes, and that destroying the screen clears the flag.
 */
package com.xq.shoujisuo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import com.xq.shoujisuo.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

/** The fingerprint prompt's cancel, as the user dismisses the system prompt. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintActivityTest {

    @Test
    public void cancelReachesOnCancelledAndCloses() {
        // Records each callback as a string, so one equality check covers both which calls
        // happened and their order.
        List<String> events = new ArrayList<>();
        FingerprintActivity.setCallback(new FingerprintActivity.FingerprintCallback() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }

            @Override
            public void onError(int errorCode, String message) {
                events.add("error " + errorCode);
            }

            @Override
            public void onCancelled() {
                events.add("cancelled");
            }
        });
        Constant.OPEN_FINGERPRINT = true;
        ActivityController<FingerprintActivity> prompt = Robolectric.buildActivity(FingerprintActivity.class).setup();
        // Runs main-looper work due within the next 100 ms before the session is ended with an
        // error.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "取消");
        // The error is delivered through the main looper, so it must idle before the recorded
        // events are read.
        shadowOf(Looper.getMainLooper()).idle();

        // BIOMETRIC_ERROR_USER_CANCELED is 10. The error callback therefore records "error 10"
        // first, and onCancelled follows it.
        assertEquals(List.of("error 10", "cancelled"), events);
        assertTrue(prompt.get().isFinishing());
        prompt.destroy();
        // The flag set true above reads false only after destroy, which ties clearing it to the
        // screen's teardown rather than to the cancel.
        assertFalse(Constant.OPEN_FINGERPRINT);
    }
}
