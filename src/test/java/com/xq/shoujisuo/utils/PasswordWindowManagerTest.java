/*
 * Drives PasswordWindowManager's overlay through its real layout, the way the lock services use
 * it. Setup grants overlay drawing, stores the fingerprint switch and the password "1234" in the
 * cache singleton, and shows the window. It then takes the first view held by the shadow window
 * manager as the overlay. Tests tap the overlay's numeric keyboard through KeyPresses and read the
 * callback's event list, in call order, to see whether unlock or cancel fired. shown() tells
 * whether the overlay is still attached.
 */
package com.xq.shoujisuo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.ChangePasswordActivity;
import com.xq.shoujisuo.ui.activity.FingerprintActivity;
import com.xq.shoujisuo.widget.KeyPresses;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The overlay password window, made and shown the way the lock services do it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordWindowManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    private final List<String> events = new ArrayList<>();
    private PasswordWindowManager window;
    private View overlay;

    @Before
    public void showWindow() {
        // Grants the draw-over-other-apps permission in the shadow settings before the window is
        // added.
        ShadowSettings.setCanDrawOverlays(true);
        CacheToolsUtil.getInstance().putBoolean("useFingerprint", true);
        CacheToolsUtil.getInstance().putString("myPassword", "1234");
        window = new PasswordWindowManager(app, new PasswordWindowManager.PasswordCallback() {
            @Override
            public void onPasswordSuccess() {
                events.add("unlocked");
            }

            @Override
            public void onCancelClicked() {
                events.add("cancelled");
            }
        });
        window.showPasswordWindow(windowManager);
        // Index 0 relies on the password window being the only view the window manager holds at
        // this point.
        overlay = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
    }

    private boolean shown() {
        // Checks membership rather than a count, so other views added to the manager do not affect
        // the answer.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(overlay);
    }

    private void type(String digits) {
        KeyPresses.type(overlay.findViewById(R.id.nk_enter_password_keyboard), digits);
    }

    @Test
    public void storedPasswordUnlocksAnotherIsRefused() {
        // A wrong four-digit entry must show the wrong-password prompt, start an animation on the
        // dot row, and call neither callback.
        type("1235");
        TextView prompt = overlay.findViewById(R.id.tv_enter_password_text);
        assertEquals(app.getString(R.string.wrong_password), prompt.getText().toString());
        assertNotNull(overlay.findViewById(R.id.rl_enter_password_dots).getAnimation());
        assertTrue(events.isEmpty());

        type("1234");
        assertEquals(List.of("unlocked"), events);
        // A successful unlock also removes the overlay from the window manager.
        assertFalse(shown());
    }

    @Test
    public void changedPasswordUnlocksTheNextShow() {
        // Changes the stored password to six digits through the real activity; a finished activity
        // shows the change was accepted.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        KeyPresses.type(change.findViewById(R.id.nk_password_keyboard), "135790");
        change.findViewById(R.id.tv_change_password_finish).performClick();
        assertTrue(change.isFinishing());
        window.hidePasswordWindow();
        // The window is hidden and shown again before typing, and after that the sixth dot is
        // visible, so the dot count follows the stored password's length.
        window.showPasswordWindow(windowManager);

        assertEquals(View.VISIBLE, overlay.findViewById(R.id.tv_enter_password_six).getVisibility());
        // Six wrong digits must not unlock; the new password then must.
        type("123400");
        assertTrue(events.isEmpty());
        type("135790");
        assertEquals(List.of("unlocked"), events);
    }

    @Test
    public void fingerprintRowOpensThePromptWhoseSuccessUnlocks() {
        overlay.findViewById(R.id.ll_switch_unlock).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), opened.getComponent().getClassName());
        // Builds FingerprintActivity from the intent the row really sent, so extras set by the
        // overlay reach the activity.
        FingerprintActivity prompt = Robolectric.buildActivity(FingerprintActivity.class, opened).setup().get();
        // Advances the main looper by 100 ms so the biometric session is open before the shadow
        // prompt is driven.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        // One failed attempt shows this toast and leaves the activity open for another try.
        assertEquals("指纹认证失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(prompt.isFinishing());

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("unlocked"), events);
        assertFalse(shown());
        // Success also stores "useUnlock" as true in the cache and finishes the prompt activity.
        assertTrue(CacheToolsUtil.getInstance().getBoolean("useUnlock"));
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void cancelKeyCancels() {
        type("12");
        // Cancelling partway through an entry reports only the cancel event, with no unlock.
        KeyPresses.tap(overlay.findViewById(R.id.nk_enter_password_keyboard), "取消");
        assertEquals(List.of("cancelled"), events);
    }
}
