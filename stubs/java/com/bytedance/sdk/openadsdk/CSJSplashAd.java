package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

/* Stand-in for the bytedance ad SDK (ad services are not rebuilt here): it never has an ad. */
public interface CSJSplashAd {

    void showSplashView(ViewGroup container);

    void setSplashAdListener(SplashAdListener listener);

    interface SplashAdListener {

        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
