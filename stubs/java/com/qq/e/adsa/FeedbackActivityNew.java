package com.qq.e.adsa;

import android.app.Activity;

import com.xq.shoujisuo.ui.activity.BrowserActivity;

/** Stand-in for the ad/analytics library's feedback page (not rebuilt here): the feedback page opens in the app's own browser page. */
public final class FeedbackActivityNew {

    private FeedbackActivityNew() {}

    public static void start(Activity activity) {
        BrowserActivity.start(activity, GDTUtils.PAGES + "feedback.html");
    }
}
