/*
 * Drives the open-VIP page for a user signed in over the loopback backend. After the three
 * packages load, each purchase attempt is followed until its result dialog appears. No payment
 * completes, so the dialog always shows its failure layout. The helper returns that dialog's tips
 * and price joined by a space, which gives each test one string to compare.
 */
package com.xq.shoujisuo.ui.activity;

import static com.xq.shoujisuo.InstalledApps.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xq.shoujisuo.LoopbackBackend;
import com.xq.shoujisuo.R;

import app.data.bean.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The open-VIP page: the same purchases as the VIP centre, through its own callbacks, left unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OpenVipActivityTest {

    private OpenVipActivity page;
    private ViewGroup packages;

    @Before
    public void setUp() throws Exception {
        UserSession.getInstance().clearUserInfo();
        // The page needs a real token from the backend, not only a cleared session, to load
        // packages.
        UserSession.getInstance().setToken(LoopbackBackend.signIn("13500000001"));
        page = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        packages = page.findViewById(R.id.rv_oen_vip_list);
        // Package loading is asynchronous. Every test starts only once all three rows exist.
        await(() -> packages.getChildCount() == 3);
    }

    /** Taps pay now and waits for the result dialog; returns its tips and price. */
    private String payNow() throws InterruptedException {
        // Remembers the current dialog, so the wait below ends on a new dialog rather than on an
        // old one still showing.
        Dialog shown = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.iv_open_vip_pay_now).performClick();
        await(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        // The failure layout is visible because nothing is paid.
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_pay_fail_dialog).getVisibility());
        return ((TextView) result.findViewById(R.id.tv_pay_fail_tips)).getText() + " "
                + ((TextView) result.findViewById(R.id.tv_pay_fail_price)).getText();
    }

    @Test
    public void autoRenewNeedsTheAgreementThenIsLeftUnsigned() throws InterruptedException {
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_agreement).getVisibility());
        // The first package, which renews automatically, needs the agreement box. Paying without
        // it gives only a toast.
        page.findViewById(R.id.iv_open_vip_pay_now).performClick();
        await(() -> page.getString(R.string.vip_not_open_not_check).equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.cb_agree_policy).performClick();

        assertEquals("连续包月仅需 6.0", payNow());
    }

    @Test
    public void oneOffPackageByAlipayAndByWeChatIsLeftUnpaid() throws InterruptedException {
        // The second package is one-off. It hides the agreement and shows the WeChat option.
        packages.getChildAt(1).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ll_agreement).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_wx).getVisibility());

        assertEquals("季度会员仅需 30.0", payNow());
        // Choosing WeChat gives the same unpaid result and price as the default method.
        page.findViewById(R.id.iv_wx).performClick();
        assertEquals("季度会员仅需 30.0", payNow());
    }
}
