/*
 * Handles the outcome of a pre-login request. On success, the String token is stored as the cache
 * value and the flow ends at once through finishWithCache with the scene and the listener, rather
 * than through a retry. On failure, the ManagerResult ends the flow through completePreLogin with
 * the carrier's code, message and result data. Each handler acts only if
 * mDelayedTask.cancelIfPending() returns true, and every Throwable is reported rather than thrown.
 */
package com.mobile.auth.gatewayauth;

import app.monitor.DelayedTask;
import app.monitor.ExceptionReporter;
import app.sdk.auth.core.model.AuthInfo;
import app.auth.request.ResultCallback;
import app.manager.result.ManagerResult;
import app.auth.token.TokenService;

public class PreLoginCallback implements ResultCallback {
    public final String accountId;
    public final PhoneNumberAuthHelper mAuthHelper;
    public final DelayedTask mDelayedTask;
    public final TokenResultListener mPreLoginResultListener;
    public final String scene;
    public final String sessionId;
    public final TokenService tokenService;
    public final AuthInfo info;

    public PreLoginCallback(PhoneNumberAuthHelper mAuthHelper, DelayedTask mDelayedTask, AuthInfo info, TokenService tokenService, String scene, TokenResultListener mPreLoginResultListener, String sessionId, String accountId) {
        this.mAuthHelper = mAuthHelper;
        this.mDelayedTask = mDelayedTask;
        this.info = info;
        this.tokenService = tokenService;
        this.scene = scene;
        this.mPreLoginResultListener = mPreLoginResultListener;
        this.sessionId = sessionId;
        this.accountId = accountId;
    }

    @Override // app.auth.request.ResultCallback
    public void onSuccess(Object result) {
        try {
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
            if (this.mDelayedTask.cancelIfPending()) {
                this.info.setCache(token);
                // The SDK code recorded on success is whatever tokenService.mapErrorCode returns
                // for "8000", so that mapping decides the code stored on the info.
                this.info.setAuthSdkCode(this.tokenService.mapErrorCode("8000"));
                // Both flags are true, the same values VerifyResultCallback passes on its cached
                // path.
                PhoneNumberAuthHelper.finishWithCache(this.mAuthHelper, true, true, this.scene, this.info, this.mPreLoginResultListener);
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
            // "false" replaces any earlier cache value before the carrier result data is attached
            // and completePreLogin runs.
            this.info.setCache("false");
            this.info.setCarrierFailedResultData(error.getResult());
            PhoneNumberAuthHelper.completePreLogin(this.mAuthHelper, error.getCode(), error.getMessage(), this.sessionId, this.mPreLoginResultListener, this.tokenService, this.info, this.accountId);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }
}
