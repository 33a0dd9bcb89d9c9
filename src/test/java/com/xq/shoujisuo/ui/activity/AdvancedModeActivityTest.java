/*
 * Tests for the advanced-mode switch, each built on the shared CacheToolsUtil singleton and the
 * UserSession singleton. Without VIP, flipping the switch shows an offer and changes nothing. A
 * VIP without usage access is sent to the usage-access settings. A VIP with overlay and usage
 * access turns the mode on from a confirm dialog, and the home screen is restarted. Turning the
 * mode off asks for the stored password on an overlay keypad only while the all-day lock flag is
 * set. The helper open() goes through the screen's public start method, flip() clicks the switch
 * and hands back whatever dialog appeared, and signOut() clears the session after each test.
 */
package com.xq.shoujisuo.ui.activity;

import static com.xq.shoujisuo.InstalledApps.grantUsageAccess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SwitchButton;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.service.Overlays;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.widget.KeyPresses;

import app.data.bean.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Advanced mode, as the home and settings tabs open it. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedModeActivityTest {

    /**
     * Tests write their setup keys here and read back the keys the screen saves, such as
     * "enableAdvancedMode".
     */
    private static final CacheToolsUtil CACHE = CacheToolsUtil.getInstance();

    /** Opens the screen from a tab of the home screen, as the program does. */
    private static AdvancedModeActivity open() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records its launch intent on the calling activity, so the next line takes
        // that intent and the screen is built from it, letting any extras that start adds reach
        // the screen.
        AdvancedModeActivity.start(home, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(AdvancedModeActivity.class, intent).setup().get();
    }

    /**
     * Clicks the switch, then idles the main looper so that posted work runs and any dialog is
     * shown before it is fetched. It returns the latest dialog, which is null when none has been
     * shown; the locked case relies on that.
     */
    private static BaseDialog flip(AdvancedModeActivity page) {
        page.findViewById(R.id.sb_start_advanced_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Passes only if the next started activity is HomeActivity and this page is finishing, which
     * is how both the on path and the off path end.
     */
    private static void assertHomeRestarted(AdvancedModeActivity page) {
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutVipTheSwitchShowsTheVipOfferAndStaysOff() {
        AdvancedModeActivity page = open();

        BaseDialog offer = flip(page);

        assertTrue(offer.isShowing());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.ll_not_vip_advanced_mode_dialog).getVisibility());
        assertFalse(((SwitchButton) page.findViewById(R.id.sb_start_advanced_mode)).isChecked());
        // A default of false means the check fails both when the key was written as true and when
        // the switch wrote it at all with true.
        assertFalse(CACHE.getBoolean("enableAdvancedMode", false));
    }

    @After
    public void signOut() {
        // Clears the session that vip() loads, so that VIP state from one test doesn't carry into
        // the next.
        UserSession.getInstance().clearUserInfo();
    }

    /** A VIP member, as the session stored after the last sync says and the home screen reads it back. */
    private static void vip() {
        // The cache string must be written before getUserInfoCache runs, because that call loads
        // the session from this key; isVip 1 is what makes the screen treat the user as VIP.
        CACHE.putString("userInfoCache", "{\"isVip\":1,\"token\":\"t\",\"isLoginState\":true}");
        UserSession.getInstance().getUserInfoCache();
    }

    @Test
    public void aVipWithoutUsageAccessIsSentToGrantItFirst() {
        vip();
        // Overlay permission is granted but no usage records are added, so the usage-access check
        // fails and the confirm button leads to the settings screen instead.
        ShadowSettings.setCanDrawOverlays(true);
        AdvancedModeActivity page = open();

        flip(page).findViewById(R.id.btn_dialog_custom_ok).performClick();

        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        assertFalse(((SwitchButton) page.findViewById(R.id.sb_start_advanced_mode)).isChecked());
        assertFalse(CACHE.getBoolean("enableAdvancedMode", false));
    }

    @Test
    public void aVipWithThePermissionsTurnsItOnAfterConfirming() {
        vip();
        // grantUsageAccess adds one usage record, which is what the screen's access check looks
        // for; together with the overlay grant, both permissions now hold.
        grantUsageAccess();
        ShadowSettings.setCanDrawOverlays(true);
        AdvancedModeActivity page = open();

        // The button clicked here differs from the ok button of the no-access case: with both
        // permissions in place, this confirm button is what switches the mode on.
        flip(page).findViewById(R.id.btn_open_advanced_mode_open).performClick();

        assertTrue(CACHE.getBoolean("enableAdvancedMode", false));
        assertHomeRestarted(page);
    }

    @Test
    public void offNeedsThePasswordOnlyWhileALockRuns() {
        // Locked case: the mode is on, password "1234" is saved, and the all-day lock flag is set.
        // flip() must then show no dialog, and the mode stays on until the password is typed.
        CACHE.putBoolean("enableAdvancedMode", true);
        CACHE.putString("myPassword", "1234");
        ShadowSettings.setCanDrawOverlays(true);
        CACHE.putBoolean("openTheAllDayUnlock", true);
        AdvancedModeActivity locked = open();
        assertNull(flip(locked));
        assertTrue(CACHE.getBoolean("enableAdvancedMode", false));
        // Overlays.find looks through the shown overlay windows for the keypad; typing the
        // matching password is what clears the flag and restarts home.
        KeyPresses.type(Overlays.find(R.id.nk_enter_password_keyboard), "1234");
        assertFalse(CACHE.getBoolean("enableAdvancedMode", true));
        assertHomeRestarted(locked);

        // Free case: the flag is turned back on and the lock flag is cleared, so the flip alone
        // turns the mode off, with no password asked.
        CACHE.putBoolean("enableAdvancedMode", true);
        CACHE.putBoolean("openTheAllDayUnlock", false);
        AdvancedModeActivity free = open();
        flip(free);
        assertFalse(CACHE.getBoolean("enableAdvancedMode", true));
        assertHomeRestarted(free);
    }
}
