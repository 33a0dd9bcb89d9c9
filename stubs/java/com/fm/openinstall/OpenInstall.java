package com.fm.openinstall;

import android.util.Log;

/** Stand-in for the OpenInstall attribution SDK (an analytics service, not rebuilt here): events go to the log. */
public final class OpenInstall {

    private OpenInstall() {}

    public static void reportEffectPoint(String point) {
        reportEffectPoint(point, 1);
    }

    public static void reportEffectPoint(String point, long value) {
        Log.i("OpenInstall", point + "=" + value);
    }
}
