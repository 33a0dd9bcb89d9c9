/*
 * Holds everything needed to open the authorization page. When TaskRunner runs it, it asks the
 * helper's auth page manager to start the page with an AuthPageCallback bound to this task. The
 * callback reads this task's final fields, so they are set once in the constructor and shared with
 * it. Start failures go to onError, which finishes the result with the "-10008" code and the
 * exception's stack trace as the message.
 */
package com.mobile.auth.gatewayauth;

import app.monitor.ExceptionReporter;
import app.sdk.auth.core.model.AuthInfo;
import app.auth.token.TokenService;
import app.network.diag.TaskRunner;

public class AuthPageTask extends TaskRunner.SafeTask {
    public final String accountId;
    public final AuthInfo info;
    public final TokenResultListener listener;
    public final PhoneNumberAuthHelper mAuthHelper;
    public final long remainTime;
    public final String sessionId;
    public final TokenService tokenService;
    public final String vendorKey;

    public AuthPageTask(PhoneNumberAuthHelper mAuthHelper, long remainTime, String vendorKey, String sessionId, TokenService tokenService, TokenResultListener listener, String accountId, AuthInfo info) {
        this.mAuthHelper = mAuthHelper;
        this.remainTime = remainTime;
        this.vendorKey = vendorKey;
        this.sessionId = sessionId;
        this.tokenService = tokenService;
        this.listener = listener;
        this.accountId = accountId;
        this.info = info;
    }

    @Override // app.network.diag.TaskRunner.SafeTask
    public void onError(Throwable t) {
        try {
            // The second flag is true here, while both AuthPageCallback paths pass false. This is
            // also the only finish call in the flow that passes the task's AuthInfo rather than
            // null.
            PhoneNumberAuthHelper.finishAuthPageResult(this.mAuthHelper, false, true, "-10008", TaskRunner.stackTraceToString(t), this.sessionId, this.info, this.listener, this.tokenService, this.accountId);
            // Logging comes after the finish call, so an exception thrown while logging cannot
            // stop the failure result from being sent.
            PhoneNumberAuthHelper.getLogger(this.mAuthHelper).log("Start LoginActivity failed!", TaskRunner.stackTraceToString(t));
        } catch (Throwable t2) {
            ExceptionReporter.report(t2);
        }
    }

    /**
     * runTask catches every Throwable itself: a failure from startAuthPage is reported here and
     * handed to onError, which sends the listener its failure result.
     */
    @Override // app.network.diag.TaskRunner.SafeTask
    public void runTask() {
        try {
            PhoneNumberAuthHelper.getAuthPageManager(this.mAuthHelper).startAuthPage(this.remainTime, this.vendorKey, this.sessionId, this.tokenService, new AuthPageCallback(this));
        } catch (Throwable t) {
            ExceptionReporter.report(t);
            onError(t);
        }
    }
}
