package lib.sdk.gomore.core;

import com.xq.shoujisuo.ui.activity.HomeActivity;

/* Stand-in for the gomore ad wrapper library (ad services are not rebuilt here). */
public final class GMConfig {

    /** No ad account here: the ad SDK stand-in has no ad for any slot. */
    public static final String APP_ID = "";
    public static final String APP_NAME = "";
    public static final String SPLASH_CODE_ID = "";

    /** The screen that the ad splash page opens when it is done. */
    public static final Class HOME_ACTIVITY = HomeActivity.class;

    private GMConfig() {}
}
