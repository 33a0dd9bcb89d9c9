package com.xq.shoujisuo.ui.fragment;

import static com.xq.shoujisuo.LoopbackBackend.call;
import static com.xq.shoujisuo.LoopbackBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.xq.shoujisuo.LoopbackBackend;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.HomeActivity;

import app.data.bean.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab's account deletion: the typed confirmation goes to the server, which ends the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void deletingTheAccountSendsTheTypedTextAndSignsOut() throws Exception {
        String token = LoopbackBackend.signIn("13300000001");
        UserSession.getInstance().clearUserInfo();
        UserSession.getInstance().setToken(token);
        UserSession.getInstance().setIsLoginState(true);
        UserSession.getInstance().setUserInfoCache();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("goSettingPageFlag", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View delete = home.findViewById(R.id.ll_setting_logout);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.et_confirm_input)).setText("确认注销");
        confirm.findViewById(R.id.tv_ui_confirm).performClick();
        idleUntil(() -> home.getString(R.string.logout_logged_out).equals(ShadowToast.getTextOfLatestToast()));

        assertNull(UserSession.getInstance().getToken());
        assertFalse(UserSession.getInstance().isLoginState());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(1001, call("app/v1/kidlock/vip/getVipInfo", token, "{}").get("code").getAsInt());
    }
}
