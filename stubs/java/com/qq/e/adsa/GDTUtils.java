package com.qq.e.adsa;

import android.app.Activity;
import android.content.Context;

import com.xq.shoujisuo.ui.activity.BrowserActivity;

/**
 * Stand-in for the ad/analytics library's helpers (ad services are not rebuilt here): the policy
 * pages open in the app's own browser page; interstitial ads never load. {@link #ksgap}, the
 * number of free uses before VIP is needed, stays in force.
 */
public final class GDTUtils {

    static final String PAGES = "https://service.example/pages/";

    /** Free uses of a paid feature before the VIP prompt. */
    public static int ksgap = 2;

    /** Interstitial ad slot choice; there are no ads. */
    public static int randomcp = 0;

    private static final GDTUtils INSTANCE = new GDTUtils();

    private GDTUtils() {}

    public static GDTUtils getInstance(Context context) {
        return INSTANCE;
    }

    /** Would show an interstitial ad; there is none to show. */
    public void loadInterPopRandom(Activity activity, int slot) {}

    public static void openThirdURL(Activity activity) {
        BrowserActivity.start(activity, PAGES + "third_share.html");
    }

    public static void openPolicyURL(Context context) {
        BrowserActivity.start(context, PAGES + "privacy_policy.html");
    }

    public static void openPolicyURL(Activity activity, boolean fromStart) {
        openPolicyURL(activity);
    }

    public static void openServiceURL(Context context) {
        BrowserActivity.start(context, PAGES + "user_agreement.html");
    }

    public static void openInfoList(Activity activity) {
        BrowserActivity.start(activity, PAGES + "info_list.html");
    }

    public static void openVIPRuleURL(Activity activity) {
        BrowserActivity.start(activity, PAGES + "vip_rule.html");
    }

    public static void openVIPContinueURL(Activity activity) {
        BrowserActivity.start(activity, PAGES + "vip_renewal.html");
    }
}
