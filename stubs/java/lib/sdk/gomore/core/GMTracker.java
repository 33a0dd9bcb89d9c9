package lib.sdk.gomore.core;

import android.content.Context;
import android.util.Log;

/* Stand-in for the gomore ad wrapper library (ad services are not rebuilt here). */
public final class GMTracker {

    private GMTracker() {}

    /** Ad events go to the log only. */
    public static void report(Context context, String event) {
        Log.i("GMTracker", event);
    }
}
