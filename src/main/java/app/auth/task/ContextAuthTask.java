/*
 * Chooses between a cached answer and a fresh request. execute asks the shared AuthCache whether
 * its limit is reached. If it is, execute serves loadCachedResult; otherwise it records one more
 * use and calls requestResult with a newly generated AES key.
 */
package app.auth.task;

import android.content.Context;

import com.mobile.auth.gatewayauth.utils.EncryptUtils;

import app.auth.request.AuthCache;
import app.executor.RequestExecutor;
import app.model.ParsedResponse;
import app.monitor.ExceptionReporter;

public abstract class ContextAuthTask<T extends ParsedResponse> implements RequestExecutor {
    private Context appContext;
    private AuthCache  config;

    public ContextAuthTask(Context appContext, AuthCache config) {
        try{
            // Keeps the application context rather than the one passed in. A null argument throws
            // here; the exception is reported and both fields stay null.
            this.appContext = appContext.getApplicationContext();
            this.config = config;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public ParsedResponse execute() {
        try{
            if (this.config.isLimitCReached()) {
                return loadCachedResult();
            } else {
                // Recorded before the request starts, so the count rises even when requestResult
                // fails or returns null.
                this.config.recordLimitC();
                return requestResult(EncryptUtils.generateAesKey());
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    @Override
    public Object call() throws Exception {
        try{
            return execute();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public abstract T loadCachedResult();
    public abstract T requestResult(String aesKey);

    public Context getContext() {
        try{
            return appContext;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }
}
