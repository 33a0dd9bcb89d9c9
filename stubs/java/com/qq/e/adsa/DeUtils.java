package com.qq.e.adsa;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for the ad/analytics library's app jump (ad services are not rebuilt here): opens the link's app or browser. */
public final class DeUtils {

    private DeUtils() {}

    public static void jumpApp(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
            // Nothing on the device opens the link.
        }
    }
}
