/*
 * Static logging switches: debugEnabled, off by default, gates logDebug, logError and
 * logDebugException, while verboseEnabled, on by default, gates logInfo and logVerboseException.
 * Debug and error messages go to Android Log under tag "UniAccount" and info under "dallatec". Any
 * Throwable raised while logging goes to ExceptionReporter.
 */
package com.dallatec.util;

import android.util.Log;

import app.monitor.ExceptionReporter;

public class Logger {
    /**
     * While this is false, logError writes nothing, so failures that initSdk logs produce no
     * output.
     */
    private static boolean debugEnabled = false;
    private static boolean verboseEnabled = true;

    public Logger() {
    }

    public static void logDebugException(Exception e) {
        try {
            if (debugEnabled) {
                e.printStackTrace();
            }
        }catch (Throwable e1){
            ExceptionReporter.report(e1);
        }


    }

    public static void logDebug(String msg) {
        try {
            if(debugEnabled) {
                // String.valueOf turns a null message into "null" instead of throwing.
                Log.i("UniAccount", String.valueOf(msg));
            }
        } catch (Throwable e1) {
            ExceptionReporter.report(e1);
        }

    }

    public static void logVerboseException(Exception e) {
        try {
            if (verboseEnabled) {
                e.printStackTrace();
            }
        }catch (Throwable e1){
            ExceptionReporter.report(e1);
        }

    }

    public static void logError(String msg) {
        try {
            if(debugEnabled) {
                Log.e("UniAccount", String.valueOf(msg));
            }
        } catch (Throwable e1) {
            ExceptionReporter.report(e1);
        }

    }

    public static void logInfo(String msg) {
        try {
            if (verboseEnabled) {
                Log.i("dallatec", String.valueOf(msg));
            }
        } catch (Throwable e1) {
            ExceptionReporter.report(e1);
        }

    }
}
