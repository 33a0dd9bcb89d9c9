package timber.log;

import android.util.Log;

/** Stand-in for Timber (an AAR that can't be had here): tagged messages to android.util.Log. */
public final class Timber {

    private static final ThreadLocal<String> TAG = new ThreadLocal<>();

    private Timber() {}

    public static void tag(String tag) {
        TAG.set(tag);
    }

    public static void i(String message, Object... args) {
        String tag = TAG.get();
        TAG.remove();
        Log.i(tag == null ? "Timber" : tag, args.length == 0 ? message : String.format(message, args));
    }
}
