/*
 * Ends a token flow with code "600015" and message "请求超时" (request timed out) through
 * completeToken, the same call TokenCallback makes on carrier failure, and then logs that the
 * token request timed out. Unlike that failure path, it leaves the info's cache value and carrier
 * result data untouched before completing. Any Throwable is reported, not rethrown.
 */
package com.mobile.auth.gatewayauth;

import app.monitor.ExceptionReporter;
import app.sdk.auth.core.model.AuthInfo;
import app.auth.token.TokenService;

public class TokenTimeoutTask implements Runnable {
    public final String accountId;
    public final AuthInfo info;
    public final TokenResultListener listener;
    public final PhoneNumberAuthHelper mAuthHelper;
    public final String sessionId;
    public final TokenService tokenService;

    public TokenTimeoutTask(PhoneNumberAuthHelper mAuthHelper, String sessionId, TokenResultListener listener, TokenService tokenService, AuthInfo info, String accountId) {
        this.mAuthHelper = mAuthHelper;
        this.sessionId = sessionId;
        this.listener = listener;
        this.tokenService = tokenService;
        this.info = info;
        this.accountId = accountId;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            PhoneNumberAuthHelper.completeToken(this.mAuthHelper, "600015", "请求超时", this.sessionId, this.listener, this.tokenService, this.info, this.accountId);
            PhoneNumberAuthHelper.getLogger(this.mAuthHelper).log("justGetToken Timeout!");
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }
}
