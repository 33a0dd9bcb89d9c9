package com.xq.shoujisuo.process;

import android.app.Application;

/**
 * Facts about the app's own process.
 */
public final class ProcessUtil {

    private ProcessUtil() {}

    /** The name of the running process, e.g. "com.xq.shoujisuo". */
    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }
}
