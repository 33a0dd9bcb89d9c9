/*
 * Routes a login-token request's outcome. Success goes to retryLoginToken with the result's
 * Integer payload, and failure goes to completeLoginToken with the carrier's code and message.
 * Both handlers act only when mDelayedTask.cancelIfPending() returns true, so an outcome that
 * fails that check is dropped. Unlike LoginPhoneCallback and TokenCallback, the failure path here
 * does not store the carrier's result data on the AuthInfo.
 */
package com.mobile.auth.gatewayauth;

import app.monitor.DelayedTask;
import app.monitor.ExceptionReporter;
import app.sdk.auth.core.model.AuthInfo;
import app.auth.request.ResultCallback;
import app.manager.result.ManagerResult;
import app.manager.result.RequestConfig;
import app.auth.token.TokenService;

public class LoginTokenCallback implements ResultCallback {
    public final String accountId;
    public final PhoneNumberAuthHelper mAuthHelper;
    public final DelayedTask mDelayedTask;
    public final TokenResultListener mGetLoginTokenResultListener;
    public final RequestConfig remainTime;
    public final String scene;
    public final String sessionId;
    public final TokenService tokenService;
    public final AuthInfo info;

    public LoginTokenCallback(PhoneNumberAuthHelper mAuthHelper, DelayedTask mDelayedTask, AuthInfo info, String scene, RequestConfig remainTime, TokenResultListener mGetLoginTokenResultListener, TokenService tokenService, String accountId, String sessionId) {
        this.mAuthHelper = mAuthHelper;
        this.mDelayedTask = mDelayedTask;
        this.info = info;
        this.scene = scene;
        this.remainTime = remainTime;
        this.mGetLoginTokenResultListener = mGetLoginTokenResultListener;
        this.tokenService = tokenService;
        this.accountId = accountId;
        this.sessionId = sessionId;
    }

    @Override // app.auth.request.ResultCallback
    public void onSuccess(Object result) {
        try {
            // The raw cast means a result that is not a ManagerResult fails here with
            // ClassCastException, which is only reported.
            onFlagResult((ManagerResult) result);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    @Override // app.auth.request.ResultCallback
    public void onFailure(Object error) {
        try {
            onCarrierFailure((ManagerResult) error);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    public void onFlagResult(ManagerResult<Integer> error) {
        try {
            if (this.mDelayedTask.cancelIfPending()) {
                // The cache value is the text form of isCached(), so it is "true" or "false",
                // matching the "false" written on the failure path.
                this.info.setCache(String.valueOf(error.isCached()));
                // getResult() supplies the Integer argument to retryLoginToken, and true is passed
                // as the fourth argument. This is the same flag value the other callbacks pass to
                // their retry calls.
                PhoneNumberAuthHelper.retryLoginToken(this.mAuthHelper, this.scene, this.remainTime, true, this.mGetLoginTokenResultListener, this.tokenService, error.getResult(), this.info, this.accountId);
            }
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    public void onCarrierFailure(ManagerResult<String> error) {
        try {
            if (this.mDelayedTask.cancelIfPending()) {
                this.info.setCache("false");
                PhoneNumberAuthHelper.completeLoginToken(this.mAuthHelper, error.getCode(), error.getMessage(), this.sessionId, this.mGetLoginTokenResultListener, this.tokenService, this.info, this.accountId);
            }
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }
}
