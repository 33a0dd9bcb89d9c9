/*
 * Writes messages to the Android log under one fixed tag, but only while the static debug flag set
 * through setDebugEnabled is true; that flag starts false, so nothing is logged until a caller
 * turns it on. Each level method skips null or empty text, and logException prints the full stack
 * trace built by TaskRunner.stackTraceToString. The setters and log methods catch any Throwable
 * and hand it to ExceptionReporter, so logging does not throw into the caller.
 */
package app.network.diag;

import android.text.TextUtils;
import android.util.Log;

import app.monitor.ExceptionReporter;

/**
 * SDK日志工具，仅在debug模式下输出
 */
public class AuthLogger {

    private static final String TAG = "AuthSDK";

    private static boolean logEnabled = true;

    /**
     * Defaults to false, and every log method reads it, so it gates all output from this class.
     */
    private static boolean debugEnabled;

    /**
     * 设置debug模式
     */
    public static void setDebugEnabled(boolean debugEnable) {
        try {
            AuthLogger.debugEnabled = debugEnable;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }

    /**
     * 获取是否debug模式
     */
    public static boolean isDebugEnabled() {
        try {
            return debugEnabled;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return false;
    }

    public static void logError(String content) {
        try {
            // TextUtils.isEmpty treats both null and "" as empty, so such messages are dropped
            // silently rather than logged as blanks.
            if (debugEnabled && !TextUtils.isEmpty(content)) {
                Log.e(TAG, content);
            }
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }


    public static void logInfo(String content) {
        try {
            if (debugEnabled && !TextUtils.isEmpty(content)) {
                Log.i(TAG, content);
            }
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }

    public static void logDebug(String content) {
        try {
            if (debugEnabled && !TextUtils.isEmpty(content)) {
                Log.d(TAG, content);
            }
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }

    public static void logVerbose(String content) {
        try {
            if (debugEnabled && !TextUtils.isEmpty(content)) {
                Log.v(TAG, content);
            }
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }

    public static void logException(Exception ex) {
        try {
            // A null exception is skipped; the text passed to Log.e is the whole printed trace,
            // not just the exception message.
            if (debugEnabled && ex != null) {
                Log.e(TAG, TaskRunner.stackTraceToString(ex));
            }
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }

    /**
     * 日志开关
     */
    public static void setLogEnabled(boolean logEnable) {
        try {
            logEnabled = logEnable;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }

    public static boolean isLogEnabled() {
        return false;
    }

    public static void logWarning(String content) {
        try {
            if (debugEnabled && !TextUtils.isEmpty(content)) {
                Log.w(TAG, content);
            }
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }

}
