package com.bytedance.sdk.openadsdk;

import android.content.Context;

/* Stand-in for the bytedance ad SDK (ad services are not rebuilt here): it never has an ad. */
public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
