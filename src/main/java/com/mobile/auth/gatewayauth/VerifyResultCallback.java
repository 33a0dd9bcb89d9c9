/*
 * Handles the result of a verify request. On success, the String token becomes the cache value and
 * the flow ends through finishWithCache. On failure, the ManagerResult ends the flow through
 * completeVerify with the carrier's code, message and result data. Unlike the other callbacks, it
 * holds no TokenService and fetches one through PhoneNumberAuthHelper.getTokenService on each use.
 * Both handlers act only when mDelayedTask.cancelIfPending() returns true.
 */
package com.mobile.auth.gatewayauth;

import app.monitor.DelayedTask;
import app.monitor.ExceptionReporter;
import app.sdk.auth.core.model.AuthInfo;
import app.auth.request.ResultCallback;
import app.manager.result.ManagerResult;

public class VerifyResultCallback implements ResultCallback {
    public final String accountId;
    public final AuthInfo info;
    public final TokenResultListener listener;
    public final PhoneNumberAuthHelper mAuthHelper;
    public final DelayedTask mDelayedTask;
    public final String scene;
    public final String sessionId;

    public VerifyResultCallback(PhoneNumberAuthHelper mAuthHelper, DelayedTask mDelayedTask, AuthInfo info, String scene, TokenResultListener listener, String sessionId, String accountId) {
        this.mAuthHelper = mAuthHelper;
        this.mDelayedTask = mDelayedTask;
        this.info = info;
        this.scene = scene;
        this.listener = listener;
        this.sessionId = sessionId;
        this.accountId = accountId;
    }

    @Override // app.auth.request.ResultCallback
    public void onSuccess(Object result) {
        try {
            onVerifyCached((String) result);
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

    public void onCarrierFailure(ManagerResult<String> error) {
        try {
            if (this.mDelayedTask.cancelIfPending()) {
                this.info.setCache("false");
                this.info.setCarrierFailedResultData(error.getResult());
                // The token service is looked up at failure time, so completeVerify gets whatever
                // service the helper returns at that moment.
                PhoneNumberAuthHelper.completeVerify(this.mAuthHelper, error.getCode(), error.getMessage(), this.sessionId, this.listener, PhoneNumberAuthHelper.getTokenService(this.mAuthHelper), this.info, this.accountId);
            }
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    public void onVerifyCached(String token) {
        try {
            if (this.mDelayedTask.cancelIfPending()) {
                this.info.setCache(token);
                // The SDK code stored is the helper token service's mapping of "8000". It is set
                // before finishWithCache is handed the same info, with both flags true.
                this.info.setAuthSdkCode(PhoneNumberAuthHelper.getTokenService(this.mAuthHelper).mapErrorCode("8000"));
                PhoneNumberAuthHelper.finishWithCache(this.mAuthHelper, true, true, this.scene, this.info, this.listener);
            }
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }
}
