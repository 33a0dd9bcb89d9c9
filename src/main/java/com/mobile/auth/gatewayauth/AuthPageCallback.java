/*
 * Turns the outcome of opening the authorization page into a final result for the AuthPageTask it
 * was built with. Both methods call PhoneNumberAuthHelper.finishAuthPageResult with that task's
 * helper, session, listener, token service and account id. They differ only in the success flag,
 * code and message, and report any Throwable instead of throwing it.
 */
package com.mobile.auth.gatewayauth;

import app.monitor.DeviceInfoUtils;
import app.monitor.ExceptionReporter;

public class AuthPageCallback implements DeviceInfoUtils {
    public final AuthPageTask task;

    public AuthPageCallback(AuthPageTask task) {
        this.task = task;
    }

    @Override // app.monitor.DeviceInfoUtils
    public void onAuthPageSuccess(String phone, String switchAccessToken) {
        try {
            // The info argument is null here, unlike AuthPageTask.onError, which passes the task's
            // AuthInfo.
            PhoneNumberAuthHelper.finishAuthPageResult(this.task.mAuthHelper, true, false, "6000", "唤起授权页成功", this.task.sessionId, null, this.task.listener, this.task.tokenService, this.task.accountId);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    @Override // app.monitor.DeviceInfoUtils
    public void onAuthPageFailed(String failedCause) {
        try {
            PhoneNumberAuthHelper.finishAuthPageResult(this.task.mAuthHelper, false, false, "-10001", "唤起授权页失败", this.task.sessionId, null, this.task.listener, this.task.tokenService, this.task.accountId);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }
}
