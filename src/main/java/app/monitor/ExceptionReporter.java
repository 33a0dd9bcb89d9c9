/*
 * Reports a caught exception. Once SdkHolder has an instance, the exception goes to the crash
 * reporter with the current thread. Before that, only the stack trace is logged, together with the
 * device id.
 */
package app.monitor;

import app.config.ConfigStore;
import app.crash.CrashReporter;
import app.auth.request.AuthConfig;
import app.network.diag.TaskRunner;
import app.sdk.SdkHolder;

public class ExceptionReporter {
    public static void report(Throwable throwable) {
        CrashReporter crashReporter;
        if (SdkHolder.instance != null) {
            crashReporter = CrashReporter.getInstance();
            crashReporter.handleException(Thread.currentThread(), throwable);
        } else {
            // SDK not initialised yet: fall back to logging the stack trace
            ConfigStore.getInstance().log("Sdk occurred an exception!", TaskRunner.stackTraceToString(throwable), "deviceId:",  AuthConfig.deviceId);
        }
    }
}
