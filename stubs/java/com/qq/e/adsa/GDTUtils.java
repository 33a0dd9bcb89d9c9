package com.qq.e.adsa;

import android.app.Activity;
import android.content.Context;

import com.xq.shoujisuo.ui.activity.BrowserActivity;

/**
 * Stand-in for the ad/analytics library's helpers (ad services are not rebuilt here): the policy
 * pages open in the app's own browser page.
 */
public final class GDTUtils {

    static final String PAGES = "https://service.example/pages/";

    private GDTUtils() {}

    public static void openThirdURL(Activity activity) {
        BrowserActivity.start(activity, PAGES + "third_share.html");
    }

    public static void openPolicyURL(Context context) {
        BrowserActivity.start(context, PAGES + "privacy_policy.html");
    }

    public static void openPolicyURL(Activity activity, boolean fromStart) {
        BrowserActivity.start(activity, PAGES + "privacy_policy.html");
    }

    public static void openServiceURL(Context context) {
        BrowserActivity.start(context, PAGES + "user_agreement.html");
    }
}
