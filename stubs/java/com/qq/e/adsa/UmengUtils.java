package com.qq.e.adsa;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ad/analytics library's Umeng events (analytics is not rebuilt here): events go to the log. */
public final class UmengUtils {

    private UmengUtils() {}

    public static void invokeUM(Context context, String event) {
        Log.i("UmengUtils", event);
    }
}
