/*
 * Checks that the VIP centre's refresh button brings the server's user and VIP data into
 * UserSession, using the loopback backend. Setup clears the session singleton. refresh() stores a
 * token as logged in, builds the activity and clicks its title bar's third child. card() reads the
 * title text that names the membership kind. The network result lands later, so the tests wait on
 * the session with await before asserting.
 */
package com.xq.shoujisuo.utils;

import static com.xq.shoujisuo.InstalledApps.await;
import static com.xq.shoujisuo.LoopbackBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xq.shoujisuo.LoopbackBackend;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.VipCenterActivity;

import app.data.bean.UserSession;
import backend.BackendServer;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The stored session follows the server, here through the VIP centre's refresh in its title bar. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoUtilsTest {

    private static final BackendServer SERVER = LoopbackBackend.SERVER;

    private VipCenterActivity vip;

    @Before
    public void setUp() {
        // The session is a singleton shared by all tests, so each test starts from a cleared one.
        UserSession.getInstance().clearUserInfo();
    }

    private void refresh(String token) {
        UserSession.getInstance().setToken(token);
        UserSession.getInstance().setIsLoginState(true);
        vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        ViewGroup titleBar = vip.findViewById(R.id.tb_vip_center_title);
        // The refresh control is found by its position in the title bar, so reordering the title
        // bar's children breaks this helper.
        titleBar.getChildAt(2).performClick();
    }

    private String card() {
        return ((TextView) vip.findViewById(R.id.tv_vip_center_title)).getText().toString();
    }

    @Test
    public void refreshBringsTheServersUserAndVipIntoTheSession() throws Exception {
        String token = LoopbackBackend.signIn("13600000001");
        JsonObject trade = call("app/v1/kidlock/vip/generatePrepaidPayTrade", token, "{\"resVipPackageId\":3}");
        // Signs in, creates a prepaid trade for VIP package 3 and confirms it on the server, so
        // the account is VIP before the refresh; the server's own VIP info is kept for comparison.
        SERVER.confirmPayment(trade.getAsJsonObject("data").get("payTradeId").getAsInt());
        JsonObject server = call("app/v1/kidlock/vip/getVipInfo", token, "{}").getAsJsonObject("data");

        refresh(token);
        // Right after the click the card still shows a normal user, because the refresh has not
        // returned yet.
        assertEquals(vip.getString(R.string.vip_center_normal_user), card());
        await(() -> "13600000001".equals(UserSession.getInstance().getUserName()));
        // Once the session has the user, one second of main-looper time lets the activity show the
        // new membership.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        UserSession session = UserSession.getInstance();
        assertEquals(1, (int) session.getIsVip());
        assertEquals(3, (int) session.getVipType());
        assertEquals(server.get("startTime").getAsString(), session.getStartTime());
        assertEquals(server.get("endTime").getAsString(), session.getEndTime());
        assertEquals("用户0001", session.getNickName());
        assertEquals(vip.getString(R.string.vip_center_annual), card());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsSignsOut() throws Exception {
        // The server does not recognise this token, so the refresh must clear it from the session,
        // leave it logged out, and remove it from the cached user info.
        refresh("unknown");
        await(() -> UserSession.getInstance().getToken() == null);

        assertFalse(UserSession.getInstance().isLoginState());
        assertFalse(CacheToolsUtil.getInstance().getString("userInfoCache").contains("unknown"));
    }
}
