/*
 * Receives the outcome of a login-phone request and either retries through
 * PhoneNumberAuthHelper.retryLoginPhone or ends the flow through completeLoginPhone. The generic
 * onSuccess and onFailure entry points cast their argument to a String token or a ManagerResult
 * and pass it on. The two handlers act only if mDelayedTask.cancelIfPending() returns true, so a
 * result that fails that check is dropped without reaching the listener. Every method catches
 * Throwable and reports it through ExceptionReporter, so nothing is thrown back to the caller.
 */
package com.mobile.auth.gatewayauth;

import app.json.api.JsonHelper;
import app.monitor.DelayedTask;
import app.monitor.ExceptionReporter;
import app.sdk.auth.core.model.AuthInfo;
import app.auth.request.ResultCallback;
import app.manager.result.ManagerResult;
import app.manager.result.RequestConfig;
import app.auth.token.TokenService;

public class LoginPhoneCallback implements ResultCallback {
    public final String accountId;
    public final PhoneNumberAuthHelper mAuthHelper;
    public final DelayedTask mDelayedTask;
    public final TokenResultListener mGetLoginPhoneResultListener;
    public final long remainTime;
    public final String sessionId;
    public final RequestConfig tag;
    public final TokenService tokenService;
    public final AuthInfo info;

    public LoginPhoneCallback(PhoneNumberAuthHelper mAuthHelper, DelayedTask mDelayedTask, AuthInfo info, long remainTime, RequestConfig tag, String sessionId, TokenService tokenService, TokenResultListener mGetLoginPhoneResultListener, String accountId) {
        this.mAuthHelper = mAuthHelper;
        this.mDelayedTask = mDelayedTask;
        this.info = info;
        this.remainTime = remainTime;
        this.tag = tag;
        this.sessionId = sessionId;
        this.tokenService = tokenService;
        this.mGetLoginPhoneResultListener = mGetLoginPhoneResultListener;
        this.accountId = accountId;
    }

    @Override // app.auth.request.ResultCallback
    public void onSuccess(Object result) {
        try {
            // A result that is not a String makes this cast throw ClassCastException, which is
            // caught below and reported, and the listener then gets nothing from this callback.
            onCacheSuccess((String) result);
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

    public void onCacheSuccess(String token) {
        try {
            if (!this.mDelayedTask.cancelIfPending()) {
                return;
            }
            // The token is stored as the cache value on the shared AuthInfo before the retry, so
            // retryLoginPhone is handed the same info object already holding it, with true as its
            // flag.
            this.info.setCache(token);
            PhoneNumberAuthHelper.retryLoginPhone(this.mAuthHelper, this.remainTime, this.tag, this.sessionId, true, this.tokenService, this.info, this.mGetLoginPhoneResultListener, this.accountId);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    public void onCarrierFailure(ManagerResult<String> error) {
        try {
            if (!this.mDelayedTask.cancelIfPending()) {
                return;
            }
            // The cache value is the literal string "false" here. The carrier's result data is
            // attached before completeLoginPhone runs with the same info.
            this.info.setCache("false");
            this.info.setCarrierFailedResultData(error.getResult());
            PhoneNumberAuthHelper.completeLoginPhone(this.mAuthHelper, error.getCode(), error.getMessage(), this.sessionId, this.mGetLoginPhoneResultListener, this.tokenService, this.info, this.accountId);
            // The whole ManagerResult is serialized to JSON for the log, and only after the
            // listener path has been called.
            PhoneNumberAuthHelper.getLogger(this.mAuthHelper).log("justGetLoginPhone failed!", JsonHelper.toJSONString(error));
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }
}
