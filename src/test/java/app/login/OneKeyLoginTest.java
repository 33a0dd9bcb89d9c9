/*
 * Robolectric tests of LoginActivity2's one-key login. One test checks that the message recorded
 * in AuthConfig.lastMessage is the latest toast and that the loading dialog is closed. The other
 * checks that the static OneKeyLogin.progressDialog belongs to the newest login screen.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import d.app.AuthConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** One-key login: the carrier service is not available here, so the code's failure path runs. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {

    @Test
    public void unavailableOneKeyLoginFallsBackWithItsMessage() {
        Robolectric.buildActivity(LoginActivity2.class).setup();
        // Idling lets the login attempt's posted failure handling run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AuthConfig.lastMessage, ShadowToast.getTextOfLatestToast());
        assertFalse(OneKeyLogin.progressDialog.isShowing());
    }

    @Test
    public void aSecondLoginScreenShowsItsOwnLoadingDialog() {
        // The first screen is taken all the way to destroyed before the second is built. So the
        // assertion passes only if the static dialog was made again for the new activity rather
        // than kept from the old one.
        Robolectric.buildActivity(LoginActivity2.class).setup().pause().stop().destroy();
        LoginActivity2 second = Robolectric.buildActivity(LoginActivity2.class).setup().get();

        assertSame(second, OneKeyLogin.progressDialog.getOwnerActivity());
    }
}
