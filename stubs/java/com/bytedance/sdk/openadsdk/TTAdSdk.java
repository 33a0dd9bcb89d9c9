package com.bytedance.sdk.openadsdk;

/* Stand-in for the bytedance ad SDK (ad services are not rebuilt here): it never has an ad. */
public final class TTAdSdk {

    private TTAdSdk() {}

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    public interface Callback {

        void success();

        void fail(int code, String message);
    }
}
