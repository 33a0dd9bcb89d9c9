/*
 * Tests setting the password on the screen's keypad. A password of fewer than four digits is
 * refused with a toast, and a valid one is stored. When biometrics are available, a fingerprint
 * offer comes first, and confirming it stores the password and opens a fingerprint screen whose
 * successful prompt sets "useFingerprint". The screen field is built anew for each test, and
 * typeAndFinish() types the digits, presses finish and idles the looper.
 */
package com.xq.shoujisuo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.widget.KeyPresses;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Setting the password on its keypad, as the home and settings tabs open the screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own screen.
     */
    private final ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

    private void typeAndFinish(String digits) {
        KeyPresses.type(screen.findViewById(R.id.nk_password_keyboard), digits);
        screen.findViewById(R.id.tv_change_password_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets what the biometric shadow reports; this decides whether finishing shows the fingerprint
     * offer.
     */
    private void biometricsAvailable(boolean available) {
        ShadowBiometricManager biometrics = Shadow.extract(screen.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(available);
    }

    /**
     * Returns "" while nothing is stored, as the asserts below expect.
     */
    private static String stored() {
        return CacheToolsUtil.getInstance().getString("myPassword");
    }

    @Test
    public void fourToSixDigitsAreStoredFewerRefused() {
        biometricsAvailable(false);
        // Three digits are refused: a toast is shown, nothing is stored, and the screen stays
        // open.
        typeAndFinish("123");
        assertEquals(screen.getString(R.string.please_set_digit_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", stored());
        assertFalse(screen.isFinishing());

        // The keypad keeps the earlier "123". The asserted "12345" follows when "4", "5" and "6"
        // fill it to six digits, "7" is dropped at the limit, and "删除" removes the last digit.
        KeyPresses.type(screen.findViewById(R.id.nk_password_keyboard), "4567");
        KeyPresses.tap(screen.findViewById(R.id.nk_password_keyboard), "删除");
        typeAndFinish("");

        assertEquals("12345", stored());
        assertTrue(screen.isFinishing());
        // With biometrics unavailable, finishing stores the password straight away and shows no
        // offer dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstPasswordOffersFingerprintWhenBiometricsAreAvailable() {
        biometricsAvailable(true);

        // With biometrics available, finishing shows the offer first and stores nothing until it
        // is confirmed.
        typeAndFinish("2468");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("", stored());

        offer.findViewById(R.id.tv_fingerprint_confirm).performClick();
        assertEquals("2468", stored());
        assertTrue(screen.isFinishing());

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(FingerprintActivity.class, opened).setup();
        // Idles 100 ms so the screen's delayed prompt is up, then has the shadow report a
        // successful authentication and idles again so the result is saved.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CacheToolsUtil.getInstance().getBoolean("useFingerprint"));
    }
}
