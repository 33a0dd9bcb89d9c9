/*
 * Follows the path from the time-out screen's password button to the password screen. It opens
 * that screen with the exact intent the button started and types a wrong and then the stored
 * password on its keypad. A wrong entry gives a toast and no navigation. The right one opens home
 * and stops the app-lock service.
 */
package com.xq.shoujisuo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.service.LockAppService;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.widget.KeyPresses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The time-out screen's password button and the password screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class LockAppActivityTest {

    @Test
    public void passwordButtonOpensPasswordScreenThatUnlocksWithTheStoredPassword() {
        // Stores the password that the password screen compares against.
        CacheToolsUtil.getInstance().putString("myPassword", "2580");
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class).setup().get();
        lock.findViewById(R.id.btn_floating_unlock).performClick();
        Intent opened = shadowOf(lock).getNextStartedActivity();
        assertEquals(EnterPasswordActivity.class.getName(), opened.getComponent().getClassName());

        // Builds the password screen from the intent the lock screen started, so any extras it
        // carries are kept.
        EnterPasswordActivity password = Robolectric.buildActivity(EnterPasswordActivity.class, opened).setup().get();
        KeyPresses.type(password.findViewById(R.id.nk_enter_password_keyboard), "2581");
        // The wrong-password toast is posted, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(password.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(password).getNextStartedActivity());

        KeyPresses.type(password.findViewById(R.id.nk_enter_password_keyboard), "2580");
        // A right password opens home and, in the same step, stops the app-lock service.
        assertEquals(HomeActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LockAppService.class.getName(), shadowOf(password).getNextStoppedService().getComponent().getClassName());
    }
}
