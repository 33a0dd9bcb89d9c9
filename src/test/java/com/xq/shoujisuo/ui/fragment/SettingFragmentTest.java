/*
 * Drives the settings tab of HomeActivity under Robolectric and checks four things: what each row
 * opens, the fingerprint switch, account deletion and sign-out. Tests that need an account call
 * signIn first. openSettingsTab then builds the home screen and switches to the tab. After that,
 * tap clicks a view, drains the main looper and returns the next activity start recorded for the
 * home screen. The session lives in the UserSession singleton, which outlives a single test, so
 * signOut clears it after each one. The deletion tests then query the backend directly with the
 * saved token to see the server's side of the outcome.
 */
package com.xq.shoujisuo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.xq.shoujisuo.InstalledApps;
import com.xq.shoujisuo.LoopbackBackend;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.BrowserActivity;
import com.xq.shoujisuo.ui.activity.ChangePasswordActivity;
import com.xq.shoujisuo.ui.activity.ContactActivity;
import com.xq.shoujisuo.ui.activity.FingerprintActivity;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.activity.LoginActivity;
import com.xq.shoujisuo.ui.activity.OtherSettingsActivity;
import com.xq.shoujisuo.ui.activity.PermissionSettingsActivity;
import com.xq.shoujisuo.ui.activity.VipCenterActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import app.data.bean.UserSession;
import backend.BackendServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings tab: its rows, the fingerprint switch, account deletion and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Backend that signIn talks to; for VIP sign-ins the test confirms the payment here itself.
     */
    private static final BackendServer SERVER = LoopbackBackend.SERVER;

    /**
     * Used to reach system services whose Robolectric shadows the tests configure.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openSettingsTab, and read by tap and userName, so those helpers work only after the
     * tab has been opened.
     */
    private HomeActivity home;

    @After
    public void signOut() {
        // Leaves the next test signed out, whatever this test's sign-in did.
        UserSession.getInstance().clearUserInfo();
    }

    /**
     * Signs in by SMS code against the backend stand-in and keeps the token, as the login screen
     * does; a VIP has paid for a package there first (the pay platform's notice is the test's own call).
     */
    static void signIn(String phone, boolean vip) throws Exception {
        // The token the backend issued for this phone number, kept in the session as the login
        // screen would keep it.
        String token = LoopbackBackend.signIn(phone);
        UserSession.getInstance().setToken(token);
        UserSession.getInstance().setIsLoginState(true);
        UserSession.getInstance().setPhoneNum(phone);
        if (vip) {
            // Creates a prepaid trade for package 2 with the new token, reads its payTradeId from
            // the response's data object and confirms it on the server, so the server knows of the
            // payment before the local VIP flag is set.
            SERVER.confirmPayment(LoopbackBackend.call("app/v1/kidlock/vip/generatePrepaidPayTrade", token,
                    "{\"resVipPackageId\":2}").getAsJsonObject("data").get("payTradeId").getAsInt());
            UserSession.getInstance().setIsVip(1);
        }
        // Called only after every field above is set, so what it stores covers the whole sign-in.
        UserSession.getInstance().setUserInfoCache();
    }

    private void openSettingsTab() {
        // Written before the activity is built, as in every home-screen build in these tests.
        CacheToolsUtil.getInstance().putBoolean("firstInstall", false);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_setting).performClick();
        // Runs the work the tab click posted, so the tab's views can be found by the lookups that
        // follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the oldest start not yet read, or null when none is pending, so a null here means
     * neither this click nor any earlier unread one started a screen.
     */
    private Intent tap(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private String userName() {
        return ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString();
    }

    @Test
    public void eachRowOpensItsPage() {
        openSettingsTab();
        // Signed out, the name line shows the not-logged-in text instead of a user name.
        assertEquals(home.getString(R.string.me_not_login), userName());

        // Each row pairs a view id with either the activity it must start or a piece of text the
        // BrowserActivity url extra must contain; while signed out, the advanced-mode row leads to
        // LoginActivity.
        Object[][] rows = {{R.id.ll_login, LoginActivity.class}, {R.id.tv_go_vip_center, VipCenterActivity.class},
                {R.id.sb_setting_advanced_mode, LoginActivity.class}, {R.id.sb_setting_change_password, ChangePasswordActivity.class},
                {R.id.sb_setting_permission_settings, PermissionSettingsActivity.class},
                {R.id.sb_setting_other_settings, OtherSettingsActivity.class}, {R.id.sb_setting_contact_customer_service, ContactActivity.class},
                {R.id.sb_setting_privacy_policy, "privacy_policy"}, {R.id.sb_setting_user_agreement, "user_agreement"},
                {R.id.sb_setting_thirdurl, "third_share"}, {R.id.sb_setting_infolists, "info_list"}, {R.id.sb_setting_feedback, "feedback"}};
        for (Object[] row : rows) {
            Intent page = tap((Integer) row[0]);
            // Class entries check the started component; string entries check for the browser
            // screen and its url.
            if (row[1] instanceof Class) {
                assertEquals(((Class<?>) row[1]).getName(), page.getComponent().getClassName());
            } else {
                assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
                assertTrue(page.getStringExtra("url").contains((String) row[1]));
            }
        }
        // The last row's start names no component, so only its view action is checked.
        assertEquals(Intent.ACTION_VIEW, tap(R.id.sb_setting_douyin).getAction());
    }

    @Test
    public void fingerprintSwitchTurnsOnAfterTheFingerprintAndOffWithATap() {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // The shadowed biometric manager already reports that authentication can succeed when the
        // tab is built.
        openSettingsTab();

        // While the switch is off, tapping it starts FingerprintActivity rather than changing the
        // flag.
        Intent fingerprint = tap(R.id.sb_setting_fingerprint_unlock);
        assertEquals(FingerprintActivity.class.getName(), fingerprint.getComponent().getClassName());
        // Built from the intent the tab started, so it sees the same extras the real start would
        // carry.
        Robolectric.buildActivity(FingerprintActivity.class, fingerprint).setup();
        // A tenth of a second of looper time before the success is fed to the current prompt
        // session.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        // A successful fingerprint is what turns the stored switch on.
        assertTrue(CacheToolsUtil.getInstance().getBoolean("useFingerprint"));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Reading this start clears the queue, so the null from the next tap shows that turning
        // the switch off starts no screen.
        tap(R.id.sb_setting_other_settings);
        assertNull(tap(R.id.sb_setting_fingerprint_unlock));
        assertFalse(CacheToolsUtil.getInstance().getBoolean("useFingerprint"));
        // Turning the switch off clears both the fingerprint flag and the unlock flag.
        assertFalse(CacheToolsUtil.getInstance().getBoolean("useUnlock"));
    }

    /** Types the word into the deletion dialog, confirms and waits until the user is told. */
    private void deleteAccount(String word, String told) throws InterruptedException {
        // The logout row opens the confirmation dialog, which ShadowDialog then returns as the
        // latest dialog.
        tap(R.id.ll_setting_logout);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_confirm_input)).setText(word);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        // The outcome arrives as a toast some time after the click, so this blocks until the
        // latest toast text equals told.
        InstalledApps.await(() -> told.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The response code the backend gives for this token; a live token gets 200, as the wrong-word
     * test shows.
     */
    private int serverAnswer(String token) throws Exception {
        return LoopbackBackend.call("app/v1/kidlock/user/getUserInfo", token, "{}").get("code").getAsInt();
    }

    @Test
    public void deletingTheAccountAsksThenTheServerEndsIt() throws Exception {
        signIn("13800000011", false);
        String token = UserSession.getInstance().getToken();
        openSettingsTab();
        // The logout text shows only while signed in; it is checked again after deletion.
        assertTrue(home.findViewById(R.id.tv_logout).isShown());

        deleteAccount("确认注销", home.getString(R.string.logout_logged_out));

        assertEquals(home.getString(R.string.me_not_login), userName());
        // Deletion also drops the local token, not just the server account.
        assertNull(UserSession.getInstance().getToken());
        assertFalse(home.findViewById(R.id.tv_logout).isShown());
        // The old token no longer gets 200 from the server, which shows the account ended
        // server-side and not just locally.
        assertEquals(1001, serverAnswer(token));
    }

    @Test
    public void aWrongWordLeavesTheAccountAndSaysWhy() throws Exception {
        signIn("13800000013", false);
        openSettingsTab();

        // A word that differs from the required one is refused, and the toast names the required
        // word.
        deleteAccount("注销", "请输入“确认注销”");

        // The token still works on the server, so nothing was deleted.
        assertEquals(200, serverAnswer(UserSession.getInstance().getToken()));
        assertTrue(home.findViewById(R.id.tv_logout).isShown());
    }

    @Test
    public void signingOutIsLocalAndLeavesAdvancedMode() throws Exception {
        signIn("13800000012", false);
        // Both flags are set before the tab is built, so sign-out must clear them itself.
        CacheToolsUtil.getInstance().putBoolean("enableAdvancedMode", true);
        CacheToolsUtil.getInstance().putBoolean("turnOnTheAppTimeLimitMark", true);
        openSettingsTab();

        // The logout text's click restarts the home screen, and that start is what tap returns.
        Intent restarted = tap(R.id.tv_logout);

        assertEquals(home.getString(R.string.me_not_login), userName());
        assertNull(UserSession.getInstance().getToken());
        assertFalse(CacheToolsUtil.getInstance().getBoolean("turnOnTheAppTimeLimitMark"));
        // Signing out leaves advanced mode and drops the app time-limit mark with it.
        assertFalse(CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode"));
        // The current home screen finishes while a fresh HomeActivity is started.
        assertTrue(home.isFinishing());
        assertNotNull(restarted);
        assertEquals(HomeActivity.class.getName(), restarted.getComponent().getClassName());
    }
}
