/*
 * Robolectric tests cover the apply tab of HomeActivity. Before each test, one installed game is
 * given a time limit and put on the allow-list through CacheToolsUtil keys, with every permission
 * granted. Each test signs in as needed through SettingFragmentTest.signIn, opens the tab, reads
 * the two card lists and their switches, and taps the add, switch and kid-launcher controls. It
 * then checks stored flags and started activities or services. nextActivity skips VIP-centre
 * starts, so a test sees only the screen a tap opened.
 */
package com.xq.shoujisuo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SwitchButton;
import com.xq.shoujisuo.InstalledApps;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.AppSetTimeLimitActivity;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.activity.LoginActivity;
import com.xq.shoujisuo.ui.service.KidLauncherService;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import app.data.bean.UserSession;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The apply tab: the time-limit and allow-list cards, their VIP gate and the kid launcher button. */
@RunWith(RobolectricTestRunner.class)
public class ApplyFragmentTest {

    /**
     * The application, used to read the services that were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final CacheToolsUtil cache = CacheToolsUtil.getInstance();
    /**
     * Set by openApplyTab and used by each helper that reads views or started intents.
     */
    private HomeActivity home;

    /** One installed game, limited and allowed, with the permissions granted. */
    @Before
    public void limitedGame() {
        // The session is cleared, so each test starts signed out unless it signs in itself.
        UserSession.getInstance().clearUserInfo();
        InstalledApps.install("com.example.game", null, false);
        HomeFragmentTest.grantPermissions(app);
        // These are the cache entries the tab reads: the list of limited packages, the game's
        // entry (name, minutes, repeat and time window), the allow-list JSON and both switch flags
        // turned on.
        cache.putString("appLimitTimeList", "[\"com.example.game\"]");
        cache.putString("com.example.game", "[\"小游戏\",\"30\",\"每天\",\"08:00-20:00\"]");
        cache.putString("availableUseList", "[{\"appName\":\"小游戏\",\"packageName\":\"com.example.game\"}]");
        cache.putBoolean("turnOnTheAppTimeLimitMark", true);
        cache.putBoolean("availableUseListEnable", true);
    }

    @After
    public void signOut() {
        UserSession.getInstance().clearUserInfo();
    }

    private void openApplyTab() {
        // After the tab is tapped, half a second of main-looper time lets the tab switch and its
        // lists load.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_apply).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private String text(RecyclerView list, int row, int id) {
        // Reads the text of the view with the given id inside one row of a list.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private String nextActivity() {
        Intent next;
        // The loop drains started intents and skips each one aimed at VipCenterActivity. It
        // returns the first other class name ("" for an intent with no component), or null once
        // none remain.
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (!name.endsWith("VipCenterActivity")) {
                return name;
            }
        }
        return null;
    }

    @Test
    public void vipUserSeesTheCardsAndAddsALimit() throws Exception {
        // Signs in as a VIP user.
        SettingFragmentTest.signIn("13800000021", true);
        openApplyTab();

        RecyclerView limits = home.findViewById(R.id.rv_app_time_limit);
        // The single limited game gives exactly one row, with its name and the window from setUp.
        assertEquals(1, limits.getChildCount());
        assertEquals("小游戏", text(limits, 0, R.id.tv_limit_item_name));
        assertEquals("08:00-20:00", text(limits, 0, R.id.tv_limit_item_time));
        assertTrue(((SwitchButton) home.findViewById(R.id.sb_app_time_limit_switch)).isChecked());
        RecyclerView allowed = home.findViewById(R.id.rv_can_use_app_list);
        assertEquals("小游戏", text(allowed, 0, R.id.tv_app_info_name));
        // After the one allowed app, the list's second row is a "more" entry.
        assertEquals("查看更多", text(allowed, 1, R.id.tv_app_info_name));
        assertTrue(((SwitchButton) home.findViewById(R.id.sb_can_use_app_switch)).isChecked());

        home.findViewById(R.id.sb_can_use_app_switch).performClick();
        // Turning the switch off writes false at once.
        assertFalse(cache.getBoolean("availableUseListEnable"));
        home.findViewById(R.id.tv_apply_time_limit_app_add).performClick();
        assertEquals(AppSetTimeLimitActivity.class.getName(), nextActivity());
    }

    @Test
    public void addingNeedsSignInAndVip() throws Exception {
        // A signed-in user who is not VIP gets the not-VIP dialog and is sent to no other screen.
        SettingFragmentTest.signIn("13800000022", false);
        openApplyTab();
        home.findViewById(R.id.tv_apply_time_limit_app_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((BaseDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ll_not_vip_time_limit_dialog).isShown());
        assertEquals(null, nextActivity());

        // Once signed out, the same button sends the user to login.
        UserSession.getInstance().clearUserInfo();
        home.findViewById(R.id.tv_apply_time_limit_app_add).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity());
    }

    @Test
    public void signedOutTheCardsAreEmptyAndTheSwitchesOff() {
        // No sign-in happens here, and the flags stored as true in setUp are read back as false
        // after the tab opens.
        openApplyTab();

        assertFalse(home.findViewById(R.id.ll_app_time_limit_have_data).isShown());
        assertFalse(home.findViewById(R.id.ll_can_use_app_have_data).isShown());
        assertFalse(cache.getBoolean("turnOnTheAppTimeLimitMark"));
        assertFalse(cache.getBoolean("availableUseListEnable"));
    }

    @Test
    public void kidLauncherButtonStartsTheKidLauncher() {
        openApplyTab();
        // Every service start recorded so far is drained, so the next one read comes from the tap.
        while (shadowOf(app).getNextStartedService() != null) {
            // The monitor service, started by the home tab.
        }

        // The home tab has a button of the same id: tap the one on this tab's page.
        ((ViewGroup) home.findViewById(R.id.vp_home_pager)).getChildAt(1).findViewById(R.id.iv_kid_launcher_button).performClick();

        // The tap starts KidLauncherService and stores the kid-launcher flag as true.
        assertEquals(KidLauncherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(cache.getBoolean("openTheKidLauncher"));
    }
}
