package lib.sdk.gomore.core;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/* Stand-in for the gomore ad wrapper library (ad services are not rebuilt here). */
public final class ScreenUtils {

    private ScreenUtils() {}

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setFullscreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Sizes the ad's slot; with no ad to show there is nothing to size. */
    public static void adjustLayout(Activity activity, int screenHeight) {}
}
