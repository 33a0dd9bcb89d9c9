package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/* Stand-in for the bytedance ad SDK (ad services are not rebuilt here): it never has an ad. */
public class TTAdNative {

    /** Reports on the main thread that no splash ad could be loaded. */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSplashLoadFail(new CSJAdError(20001, "no ad")));
    }

    public interface CSJSplashAdListener {

        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }
}
