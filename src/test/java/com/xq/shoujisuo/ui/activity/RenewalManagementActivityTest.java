/*
 * Creates an Alipay monthly auto-renewal on the loopback backend and opens renewal management from
 * the VIP centre's entry, using the intent the centre started. It cancels the renewal through the
 * confirmation dialog and checks the list, the empty-state text and the confirmation message.
 * Restarting the centre must then hide its entry, which is shown only while a renewal exists.
 */
package com.xq.shoujisuo.ui.activity;

import static com.xq.shoujisuo.InstalledApps.await;
import static com.xq.shoujisuo.LoopbackBackend.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xq.shoujisuo.LoopbackBackend;
import com.xq.shoujisuo.R;

import app.data.bean.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Renewal management, opened from the VIP centre: lists the user's auto-renewals and cancels one. */
@RunWith(RobolectricTestRunner.class)
public class RenewalManagementActivityTest {

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void cancellingTheRenewalRemovesItsRowAndTheEntry() throws Exception {
        // the monthly package signed on Alipay (the pay platform's notice through the test hook)
        String token = LoopbackBackend.signIn("13400000001");
        // The sign parameter from the backend is passed straight back to confirm the signing, so
        // the account holds one active renewal.
        LoopbackBackend.SERVER.confirmSign(call("app/v1/kidlock/vip/generateAgreementSign", token,
                "{\"resVipPackageId\":1,\"payPlatformType\":2}").getAsJsonObject("data").get("signParam").getAsString());
        // Replaces any earlier session with the token of the renewing user.
        UserSession.getInstance().clearUserInfo();
        UserSession.getInstance().setToken(token);

        ActivityController<VipCenterActivity> centre = Robolectric.buildActivity(VipCenterActivity.class).setup();
        View entry = centre.get().findViewById(R.id.tv_Renewal_manage);
        // The entry appears only after the centre has loaded the renewal, so the test waits for it
        // before tapping.
        await(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        Intent opened = shadowOf(centre.get()).getNextStartedActivity();
        // Pauses and stops the centre as it would be behind the new screen, which lets it be
        // restarted later.
        centre.pause().stop();
        RenewalManagementActivity renewals = Robolectric.buildActivity(RenewalManagementActivity.class, opened).setup().get();
        ViewGroup rows = renewals.findViewById(R.id.rv_renew_info);
        // The list loads asynchronously and holds exactly the one renewal.
        await(() -> rows.getChildCount() == 1);
        assertEquals("连续包月", text(rows.getChildAt(0).findViewById(R.id.tv_renew_name)));
        assertEquals("支付方式：支付宝", text(rows.getChildAt(0).findViewById(R.id.tv_renew_pay_way)));

        rows.getChildAt(0).findViewById(R.id.tv_renew_cancel).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定取消“连续包月”的自动续费吗？", text(ask.findViewById(R.id.tv_message_message)));
        ask.findViewById(R.id.tv_ui_confirm).performClick();
        // The row is removed only after the backend confirms the cancel.
        await(() -> rows.getChildCount() == 0);

        assertEquals("已取消“连续包月”的自动续费", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_message)));
        assertEquals(renewals.getString(R.string.vip_center_renew_text_null), text(renewals.findViewById(R.id.tv_renew_tips)));
        renewals.finish();
        // Restarting the centre reloads its data, and with no renewal left the entry is hidden.
        centre.restart().resume();
        await(() -> entry.getVisibility() == View.GONE);
    }
}
