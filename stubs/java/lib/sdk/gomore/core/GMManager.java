package lib.sdk.gomore.core;

import com.bytedance.sdk.openadsdk.TTAdSdk;

/* Stand-in for the gomore ad wrapper library (ad services are not rebuilt here). */
public final class GMManager {

    private GMManager() {}

    /** The stand-in SDK needs no start-up, so it is always ready (and never has an ad). */
    public static boolean isInitSuccess() {
        return true;
    }

    public static void setInitCallback(TTAdSdk.Callback callback) {
        callback.success();
    }
}
