/*
 * Routes a token request's outcome. A ManagerResult success leads to retryToken with its Integer
 * payload. A ManagerResult failure leads to completeToken with the carrier's code and message,
 * after the carrier's result data is stored on the AuthInfo. Both handlers go ahead only when
 * mDelayedTask.cancelIfPending() returns true, so a result that fails that check is dropped. Any
 * Throwable, including a failed cast in onSuccess or onFailure, is reported and not rethrown.
 */
package com.mobile.auth.gatewayauth;

import app.monitor.DelayedTask;
import app.monitor.ExceptionReporter;
import app.sdk.auth.core.model.AuthInfo;
import app.auth.request.ResultCallback;
import app.manager.result.ManagerResult;
import app.manager.result.RequestConfig;
import app.auth.token.TokenService;

public class TokenCallback implements ResultCallback {
    public final String accountId;
    public final PhoneNumberAuthHelper mAuthHelper;
    public final DelayedTask mDelayedTask;
    public final TokenResultListener mGetTokenResultListener;
    public final RequestConfig remainTime;
    public final String scene;
    public final String sessionId;
    public final TokenService tokenService;
    public final AuthInfo info;

    public TokenCallback(PhoneNumberAuthHelper mAuthHelper, DelayedTask mDelayedTask, AuthInfo info, String scene, RequestConfig remainTime, TokenService tokenService, TokenResultListener mGetTokenResultListener, String accountId, String sessionId) {
        this.mAuthHelper = mAuthHelper;
        this.mDelayedTask = mDelayedTask;
        this.info = info;
        this.scene = scene;
        this.remainTime = remainTime;
        this.tokenService = tokenService;
        this.mGetTokenResultListener = mGetTokenResultListener;
        this.accountId = accountId;
        this.sessionId = sessionId;
    }

    @Override // app.auth.request.ResultCallback
    public void onSuccess(Object result) {
        try {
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
                // isCached() becomes "true" or "false" as the cache value and is set before
                // retryToken receives the same info.
                this.info.setCache(String.valueOf(error.isCached()));
                // The argument order differs from retryLoginToken: here the token service and info
                // come before the Integer result, and the listener follows it.
                PhoneNumberAuthHelper.retryToken(this.mAuthHelper, this.scene, this.remainTime, true, this.tokenService, this.info, error.getResult(), this.mGetTokenResultListener, this.accountId);
            }
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    public void onCarrierFailure(ManagerResult<String> error) {
        try {
            if (!this.mDelayedTask.cancelIfPending()) {
                return;
            }
            // Once the check passes, failure writes "false" as the cache value, whatever a success
            // path may have stored earlier on this shared info.
            this.info.setCache("false");
            this.info.setCarrierFailedResultData(error.getResult());
            PhoneNumberAuthHelper.completeToken(this.mAuthHelper, error.getCode(), error.getMessage(), this.sessionId, this.mGetTokenResultListener, this.tokenService, this.info, this.accountId);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }
}
