/*
 * Signs in by phone and SMS code against a loopback backend. The helpers type into fields, tap
 * through the agreement dialog when consent is still missing, and wait on the backend and on
 * toasts, because requests finish off the main thread. The tests cover a right code, a wrong code,
 * the VIP-centre return path, and refusal without consent. They also check that WeChat and QQ show
 * a toast saying they are unavailable.
 */
package com.xq.shoujisuo.ui.activity;

import static com.xq.shoujisuo.InstalledApps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xq.shoujisuo.LoopbackBackend;
import com.xq.shoujisuo.R;

import app.data.bean.UserSession;
import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone sign-in by SMS code, behind the agreement box. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * One server shared by all tests, so each test uses its own phone number to keep their codes
     * apart.
     */
    private static final BackendServer SERVER = LoopbackBackend.SERVER;

    private LoginActivity login;

    @Before
    public void setUp() {
        // Clears any stored session, so a token left by an earlier test cannot make a check pass.
        UserSession.getInstance().clearUserInfo();
    }

    private void open(Intent intent) {
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    /** Taps the view; without consent the agreement dialog opens and is agreed to. */
    private void tapAgreeing(int id) {
        // The first tap opens the agreement dialog instead of acting. Agreeing continues the
        // tapped action once the looper idles.
        login.findViewById(id).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.tv_continue_shopping).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String requestCode(String phone) throws InterruptedException {
        type(R.id.ret_user_phone, phone);
        tapAgreeing(R.id.cv_time);
        // Waits both for the server to hold a code for the number and for the sent toast, so the
        // code is read only after the screen has handled the reply.
        await(() -> SERVER.sentCode(phone) != null
                && login.getString(R.string.verification_code_has_been_sent).equals(ShadowToast.getTextOfLatestToast()));
        return SERVER.sentCode(phone);
    }

    @Test
    public void smsCodeSignsInStoresTheSessionAndOpensHome() throws InterruptedException {
        open(new Intent());
        String code = requestCode("13900000001");
        TextView countdown = login.findViewById(R.id.cv_time);
        // After sending, the button is disabled and shows a countdown that starts at 60 s.
        assertFalse(countdown.isEnabled());
        assertEquals("60 s", countdown.getText().toString());
        // Agreeing in the dialog also ticks the agreement box, so later taps need no dialog.
        assertTrue(((CheckBox) login.findViewById(R.id.cb_agree_policy)).isChecked());

        type(R.id.ret_login_check, code);
        login.findViewById(R.id.tv_login_now).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoginState());
        assertEquals("13900000001", session.getUserName());
        assertEquals("用户0001", session.getNickName());
        assertEquals(0, (int) session.getIsVip());
        // stored, so the next start has it
        String token = session.getToken();
        session.setToken(null);
        session.getUserInfoCache();
        assertEquals(token, session.getToken());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndSignsNoOneIn() throws InterruptedException {
        open(new Intent());
        String code = requestCode("13900000002");

        // Chooses whichever of two six-digit codes differs from the real one, so the code is
        // always wrong.
        type(R.id.ret_login_check, code.equals("000000") ? "000001" : "000000");
        login.findViewById(R.id.tv_login_now).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(UserSession.getInstance().getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInFromTheVipCentreGoesBackToIt() throws InterruptedException {
        // isJump set to false marks a sign-in started from the VIP centre.
        open(new Intent().putExtra("isJump", false));
        type(R.id.ret_login_check, requestCode("13900000003"));
        login.findViewById(R.id.tv_login_now).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), next.getComponent().getClassName());
        // The centre is reopened with vip2Home set to 1.
        assertEquals(1, next.getIntExtra("vip2Home", 0));
    }

    @Test
    public void withoutConsentNothingRunsAndWeChatAndQqAreNotAvailable() {
        open(new Intent());
        type(R.id.ret_user_phone, "13900000004");

        login.findViewById(R.id.cv_time).performClick();
        // Cancelling the agreement dialog leaves the request unsent and the countdown button
        // enabled.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rule_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SERVER.sentCode("13900000004"));
        assertTrue(login.findViewById(R.id.cv_time).isEnabled());

        tapAgreeing(R.id.iv_wx_login);
        assertEquals("微信登录暂不可用，请使用手机号登录", ShadowToast.getTextOfLatestToast());
        // Consent was given by the WeChat tap, so QQ shows its toast without a dialog.
        login.findViewById(R.id.iv_qq_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QQ登录暂不可用，请使用手机号登录", ShadowToast.getTextOfLatestToast());
    }
}
