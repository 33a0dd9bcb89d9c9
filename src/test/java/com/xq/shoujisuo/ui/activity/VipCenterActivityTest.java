/*
 * Robolectric tests drive the VIP centre against a local loopback backend. open signs in, stores
 * the token in UserSession, builds the screen and waits until the server's three packages are laid
 * out. The pay-now and auto-renew flows are answered with failure toasts or dialogs, and the
 * backend is queried afterwards to show that no membership or renewal was recorded. Two more tests
 * cover a user who is not signed in, who is sent to login, and a network where every request
 * fails, after which pay-now and the rules icon do nothing.
 */
package com.xq.shoujisuo.ui.activity;

import static com.xq.shoujisuo.InstalledApps.await;
import static com.xq.shoujisuo.LoopbackBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hjq.http.EasyConfig;
import com.xq.shoujisuo.LoopbackBackend;
import com.xq.shoujisuo.R;

import app.data.bean.UserSession;
import backend.BackendServer;

import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The VIP centre: packages from the server, pay now and auto-renew signing, both left unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VipCenterActivityTest {

    /** Started before any screen reads the server's address. */
    private static final BackendServer SERVER = LoopbackBackend.SERVER;

    /**
     * Set by open or by the network test and then shared by the assertions in the same test.
     */
    private VipCenterActivity vip;
    /**
     * The package list view. Its children are the package cards.
     */
    private ViewGroup packages;

    @Before
    public void setUp() {
        // The session is cleared so that a token from one test never reaches the next.
        UserSession.getInstance().clearUserInfo();
    }

    private String open(String phone) throws Exception {
        // A null phone leaves the token null, which gives a user who is not signed in.
        String token = phone == null ? null : LoopbackBackend.signIn(phone);
        UserSession.getInstance().setToken(token);
        vip = Robolectric.buildActivity(VipCenterActivity.class, new Intent()).setup().get();
        packages = vip.findViewById(R.id.rv_vip_package_view);
        // The packages arrive from the server asynchronously, so the test polls until exactly
        // three cards are laid out.
        await(() -> packages.getChildCount() == 3);
        return token;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The current dialog is noted first, so only a newer dialog that is showing ends the wait, and
     * an earlier one cannot satisfy it.
     */
    private static Dialog awaitDialog() throws InterruptedException {
        Dialog shown = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void payNowForAOneOffPackageIsLeftUnpaidAndShowsTheFailure() throws Exception {
        String token = open("13700000001");
        // The main looper is idled so that layout has run before the card positions are compared.
        shadowOf(Looper.getMainLooper()).idle();
        // the packages form one row
        for (int i = 1; i < 3; i++) {
            // All cards share the first card's top, and each card's left edge is at or after the
            // previous card's right edge, which puts them in one row.
            assertEquals(packages.getChildAt(0).getTop(), packages.getChildAt(i).getTop());
            assertTrue(packages.getChildAt(i - 1).getRight() <= packages.getChildAt(i).getLeft());
        }
        packages.getChildAt(1).performClick();
        View card = packages.getChildAt(1);
        TextView name = card.findViewById(R.id.tv_vip_name);
        // a Chinese character is about one em wide: the card holds its name on one line
        assertTrue(card.getLayoutParams().width >= name.getTextSize() * name.length() + card.getPaddingLeft() + card.getPaddingRight());
        // The pay button's text follows the package that was just tapped.
        assertEquals("立即开通(一次购买，享三个月会员)", text(vip.findViewById(R.id.tv_pay_now)));
        // The cb_wx_pay choice is checked when the screen opens.
        assertTrue(((CheckBox) vip.findViewById(R.id.cb_wx_pay)).isChecked());

        vip.findViewById(R.id.tv_pay_now).performClick();
        // The result dialog appears only after the backend round trip, so the test waits for it.
        Dialog result = awaitDialog();

        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_pay_fail_dialog).getVisibility());
        assertEquals("季度会员仅需", text(result.findViewById(R.id.tv_pay_fail_tips)));
        assertEquals("30.0", text(result.findViewById(R.id.tv_pay_fail_price)));
        // continue paying: a new trade, again left unpaid
        result.findViewById(R.id.iv_pay_fail_buy).performClick();
        await(() -> vip.getString(R.string.vip_dialog_cancel_pay).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(result.isShowing());
        // The backend still reports isVip 0, so neither trade was paid.
        assertEquals(0, call("app/v1/kidlock/vip/getVipInfo", token, "{}").getAsJsonObject("data").get("isVip").getAsInt());
    }

    @Test
    public void autoRenewPackageIsConfirmedThenSignedAndLeftUnsigned() throws Exception {
        String token = open("13700000002");
        // With the package that is selected on opening, the ll_wx_pay row is hidden.
        assertEquals(View.GONE, vip.findViewById(R.id.ll_wx_pay).getVisibility());

        vip.findViewById(R.id.tv_pay_now).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text is built from the package's first and renewal prices, 6.0 and 12.0
        // here.
        assertEquals("连续包月仅需6.0元，到期后自动续费12.0元，可随时取消", text(confirm.findViewById(R.id.tv_message_message)));
        // the dialog signs the package it shows, whatever the list behind it selects meanwhile
        packages.getChildAt(1).performClick();
        confirm.findViewById(R.id.tv_ui_confirm).performClick();
        // Signing fails with the try-again toast, which ends the wait.
        await(() -> vip.getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()));

        // After the confirmation, the policy checkbox is checked.
        assertTrue(((CheckBox) vip.findViewById(R.id.cb_agree_policy)).isChecked());
        // The server lists no renewal contracts for this user.
        assertEquals(0, call("app/v1/kidlock/automaticRenewal/list", token, "{}").getAsJsonArray("data").size());
    }

    @Test
    public void refreshOrPayNowWithoutSigningInOpensTheLogin() throws Exception {
        open(null);
        ArrayList<View> refresh = new ArrayList<>();
        // The refresh control is found by its text inside the title bar, not by an id.
        vip.findViewById(R.id.tb_vip_center_title).findViewsWithText(refresh, "刷新", View.FIND_VIEWS_WITH_TEXT);

        // Both controls, pressed while signed out, open LoginActivity. isJump is read with a
        // default of true, so the extra has to be present and false.
        for (View control : new View[]{refresh.get(0), vip.findViewById(R.id.tv_pay_now)}) {
            control.performClick();
            Intent login = shadowOf(vip).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertFalse(login.getBooleanExtra("isJump", true));
        }
    }

    @Test
    public void payNowOrTheRulesWithNoPackagesLoadedLeaveTheScreenAlone() throws Exception {
        // no backend reachable: the package list fails to load
        EasyConfig config = EasyConfig.getInstance();
        // The HTTP client is replaced with one that throws UnknownHostException on every request.
        // The server and handler from the current config are kept.
        EasyConfig.init(new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new UnknownHostException();
        }).build(), config.getServer(), config.getHandler());
        // The token makes the screen signed in, so the failure comes from the package request
        // rather than from the login redirect.
        UserSession.getInstance().setToken(LoopbackBackend.signIn("13700000003"));
        vip = Robolectric.buildActivity(VipCenterActivity.class, new Intent()).setup().get();
        // The package load fails with the server-error toast, and the test waits for it.
        await(() -> vip.getString(R.string.http_server_error).equals(ShadowToast.getTextOfLatestToast()));

        vip.findViewById(R.id.tv_pay_now).performClick();
        vip.findViewById(R.id.iv_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(vip.isFinishing());
        assertEquals(0, ((ViewGroup) vip.findViewById(R.id.rv_vip_package_view)).getChildCount());
        // No dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
