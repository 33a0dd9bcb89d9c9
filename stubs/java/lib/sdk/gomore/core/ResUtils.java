package lib.sdk.gomore.core;

import android.content.Context;

/* Stand-in for the gomore ad wrapper library (ad services are not rebuilt here). */
public final class ResUtils {

    private ResUtils() {}

    /** The id of the app's resource of that type and name, 0 when there is none. */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
