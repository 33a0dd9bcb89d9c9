/*
 * Ends a pre-login flow with code "600015" and message "请求超时" (request timed out) through
 * completePreLogin, the same call PreLoginCallback uses for carrier failures. It then logs the
 * code, the message and the info's action, and reports any Throwable instead of throwing it.
 */
package com.mobile.auth.gatewayauth;

import app.monitor.ExceptionReporter;
import app.sdk.auth.core.model.AuthInfo;
import app.auth.token.TokenService;

public class PreLoginTimeoutTask implements Runnable {
    public final String accountId;
    public final AuthInfo info;
    public final PhoneNumberAuthHelper mAuthHelper;
    public final TokenResultListener mPreLoginResultListener;
    public final String sessionId;
    public final TokenService tokenService;

    public PreLoginTimeoutTask(PhoneNumberAuthHelper mAuthHelper, String sessionId, TokenResultListener mPreLoginResultListener, TokenService tokenService, AuthInfo info, String accountId) {
        this.mAuthHelper = mAuthHelper;
        this.sessionId = sessionId;
        this.mPreLoginResultListener = mPreLoginResultListener;
        this.tokenService = tokenService;
        this.info = info;
        this.accountId = accountId;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            PhoneNumberAuthHelper.completePreLogin(this.mAuthHelper, "600015", "请求超时", this.sessionId, this.mPreLoginResultListener, this.tokenService, this.info, this.accountId);
            // The log arguments alternate label and value. The action is read from the info after
            // completePreLogin has returned, and this line is skipped if that call throws.
            PhoneNumberAuthHelper.getLogger(this.mAuthHelper).log("justPreLogin errorCode = ", "600015", "; errorMsg = ", "请求超时", "; action = ", this.info.getAction());
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }
}
