package app.crash;

import android.util.Log;

/**
 * The number-auth SDK's crash reporting: records an exception that one of its threads did not
 * handle.
 */
public final class CrashReporter {

    private static final CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {}

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void handleException(Thread thread, Throwable throwable) {
        Log.e("CrashReporter", "Uncaught in thread " + thread.getName(), throwable);
    }
}
