/*
 * Ends a verify flow with code "600015" and message "请求超时" (request timed out) through
 * completeVerify, fetching the token service from the helper at run time as VerifyResultCallback
 * does. It then logs the code, the message and the info's action. A Throwable from either step is
 * reported, and if completeVerify throws, the log line is skipped.
 */
package com.mobile.auth.gatewayauth;

import app.monitor.ExceptionReporter;
import app.sdk.auth.core.model.AuthInfo;

public class VerifyTimeoutTask implements Runnable {
    public final String accountId;
    public final AuthInfo info;
    public final TokenResultListener listener;
    public final PhoneNumberAuthHelper mAuthHelper;
    public final String sessionId;

    public VerifyTimeoutTask(PhoneNumberAuthHelper mAuthHelper, String sessionId, TokenResultListener listener, AuthInfo info, String accountId) {
        this.mAuthHelper = mAuthHelper;
        this.sessionId = sessionId;
        this.listener = listener;
        this.info = info;
        this.accountId = accountId;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            PhoneNumberAuthHelper.completeVerify(this.mAuthHelper, "600015", "请求超时", this.sessionId, this.listener, PhoneNumberAuthHelper.getTokenService(this.mAuthHelper), this.info, this.accountId);
            PhoneNumberAuthHelper.getLogger(this.mAuthHelper).log("justVerify errorCode = ", "600015", "; errorMsg = ", "请求超时", "; action = ", this.info.getAction());
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }
}
