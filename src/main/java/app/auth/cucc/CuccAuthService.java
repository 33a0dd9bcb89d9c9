/*
 * Wraps a carrier authentication SDK behind the AuthRequest contract and turns each raw SDK string
 * response into a typed success or ManagerResult failure. Each public request builds a fresh
 * AuthLog with its action, ids and start time. It checks the inherited credentials and then issues
 * an asynchronous SDK call, whose callback converts the response and validates the result code and
 * fields. Every outcome passes through recordResult, which finishes the log and sends it through
 * the ConfigStore. Almost every method catches Throwable and reports it, so errors reach
 * ExceptionReporter instead of the caller.
 */
package app.auth.cucc;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.auth.core.model.AuthLog;
import app.auth.model.CuccTokenResponse;
import app.auth.request.AuthConfig;
import app.auth.request.AuthRequest;
import app.sdk.auth.core.request.ResultCallback;
import app.manager.result.ManagerResult;
import app.monitor.ExceptionReporter;
import app.network.diag.ResultUtils;
import app.network.diag.TaskRunner;
import com.dallatec.core.AuthManager;
import app.sdk.auth.store.ConfigStore;

public class CuccAuthService extends AuthRequest {
    /**
     * Used both for the info/error messages inside SDK callbacks and as the sink that recordResult
     * sends finished AuthLog payloads to.
     */
    private ConfigStore logger;
    private Context appContext;
    /**
     * Shared SDK instance; setCredentials must initialise it before requestAuth or requestPreCheck
     * are useful.
     */
    private AuthManager sdkManager = null;
    private AuthConfig config;


    /**
     * Any failure here is only reported, so a later field can be left null; for example, if
     * getConfigStore throws, logger stays null and each later recordResult or log call fails
     * inside its own catch.
     */
    public CuccAuthService(Context context, AuthConfig cfg) {
        try {
            this.appContext = context.getApplicationContext();
            this.sdkManager = AuthManager.getInstance();
            this.config = cfg;
            this.logger = cfg.getConfigStore();
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }




    /**
     * Fails at once with code 600017 when the inherited token or appId is empty, without calling
     * the SDK. The lock is held only while this method runs; if the SDK calls onResult after
     * requestAuth returns, that callback runs without it.
     */
    private synchronized void requestLoginInfo(final ResultCallback<FullResult, ManagerResult> callback, final AuthLog authLog) {
        try {
            if (TextUtils.isEmpty(this.token) || TextUtils.isEmpty(this.appId)) {
                sendFailure(callback, "600017", "AppID Secret解析失败", "", authLog);
                return;
            }
            // The timeout is narrowed to int, so a timeoutMs above Integer.MAX_VALUE wraps around
            // before reaching the SDK.
            sdkManager.requestAuth((int) this.timeoutMs, new app.sdk.auth.carrier.ResultCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        // The raw response carries the access code and phone number, so only its length is logged
                        CuccAuthService.getLogger(CuccAuthService.this).info("cucc：", "getLoginInfo:", String.valueOf(response == null ? 0 : response.length()));
                        CuccTokenResponse tokenResponse = null;
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                // An empty or null response skips conversion and leaves
                                // tokenResponse null, which is then reported as failure -10008
                                // along with the raw response.
                                tokenResponse = d.b.a.a_2.parseObject(response, CuccTokenResponse.class);
                            }
                        } catch (Exception exception) {
                            CuccAuthService.getLogger(CuccAuthService.this).error("CUCCValidManager init exception:", TaskRunner.stackTraceToString(exception));
                        }
                        if (tokenResponse == null) {
                            sendFailureFor(CuccAuthService.this, callback, "-10008", "JSON转换失败", response, authLog);
                            return;
                        }
                        // The carrier trace id is copied onto the log before the result code is
                        // checked, so failed responses keep it as well.
                        authLog.setCarrierTraceId(tokenResponse.getExtra());
                        // A non-zero result code or missing result data is reported with the
                        // carrier's own code and message.
                        if ((tokenResponse.getResultCode() != 0) || (tokenResponse.getResultData() == null)) {
                            CuccAuthService.sendFailureFor(CuccAuthService.this, callback, String.valueOf(tokenResponse.getResultCode()), tokenResponse.getResultMsg(), response, authLog);
                            return;
                        }
                        String phone = tokenResponse.getResultData().getPhone();
                        String accessCode = tokenResponse.getResultData().getAccessCode();
                        long expiresInSeconds = 0L;
                        try {
                            // An expiry that is missing or not a whole number leaves zero seconds,
                            // so the token then expires at the current time.
                            expiresInSeconds = Long.parseLong(tokenResponse.getResultData().getExpiry());
                        } catch (Exception ignored) {
                        }
                        // A zero result code alone is not enough; both phone and access code must
                        // be non-empty or the call fails with that zero code.
                        if ((TextUtils.isEmpty(phone)) || (TextUtils.isEmpty(accessCode))) {
                            CuccAuthService.sendFailureFor(CuccAuthService.this, callback, String.valueOf(tokenResponse.getResultCode()), tokenResponse.getResultMsg(), response, authLog);
                            return;
                        }
                        // Expiry is absolute milliseconds: an expiry of "600" taken at time T
                        // gives T + 600000. The callback runs before the log is filled in, so if
                        // onSuccess throws, the success record below is never sent.
                        callback.onSuccess(FullResult.newBuilder().setToken(phone).setOperator(accessCode).setExpiry(System.currentTimeMillis() + expiresInSeconds * 1000L).build());
                        authLog.setAccessCode(accessCode);
                        authLog.setPhoneNumber(phone);
                        recordResultFor(CuccAuthService.this, String.valueOf(tokenResponse.getResultCode()), "", "", true, authLog);
                    } catch (Throwable throwable) {
                        ExceptionReporter.report(throwable);
                    }
                }
            });
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }

    /**
     * Records the failure in the log first and then notifies the caller, so the log is sent even
     * if onFailure throws.
     */
    private void sendFailure(ResultCallback<FullResult, ManagerResult> callback, String code, String message, String resultData, AuthLog authLog) {
        try {
            recordResult(code, message, resultData, false, authLog);
            callback.onFailure(ManagerResult.newBuilder().setCode(code).setMessage(message).setResult(resultData).build());
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }

    /**
     * Static entry point that the anonymous SDK callbacks use to reach the private failure path;
     * the raw callback type means no compile-time check on what it accepts.
     */
    public static void sendFailureFor(CuccAuthService service, ResultCallback callback, String code, String message, String resultData, AuthLog authLog) {
        try {
            service.sendFailure(callback, code, message, resultData, authLog);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }

    /**
     * Static entry point for recordResult used from the anonymous callbacks.
     */
    public static void recordResultFor(CuccAuthService service, String code, String message, String resultData, boolean success, AuthLog authLog) {
        try {
            service.recordResult(code, message, resultData, success, authLog);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }

    /**
     * Returns the logger field of the given service; callers dereference the result directly, so a
     * null here ends that callback in its catch block.
     */
    public static ConfigStore getLogger(CuccAuthService service) {
        try {
            return service.logger;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
        return null;
    }

    /**
     * Does nothing for a null log. The end time is always stamped. Message, failure JSON and raw
     * response data are stored only for failures, so a success record carries just the code and
     * flag.
     */
    private void recordResult(String code, String message, String resultData, boolean success, AuthLog authLog) {
        if (authLog != null) {
            try {
                long now = System.currentTimeMillis();
                authLog.setCarrierSdkCode(code);
                authLog.setSuccess(success);
                authLog.setEndTime(now);
                if (!success) {
                    authLog.setCarrierSdkMsg(message);
                    authLog.setFailRet(ResultUtils.buildResultJson(code, message));
                    authLog.setCarrierFailedResultData(resultData);
                }
                // Urgency is overwritten to 1 on every record, whatever the request methods set
                // earlier, and the same value is passed as the send priority.
                authLog.setUrgency(1);
                authLog.setVendorKey("cu_xw");
                this.logger.send(this.config.toPayload(authLog), authLog.getUrgency());
            } catch (Throwable throwable) {
                ExceptionReporter.report(throwable);
            }
        }
    }

    /**
     * Same as sendFailure but typed for ExpiringToken callbacks used by requestSmsCode.
     */
    private void sendTokenFailure(ResultCallback<ExpiringToken, ManagerResult> callback, String code, String message, String resultData, AuthLog authLog) {
        try {
            recordResult(code, message, resultData, false, authLog);
            callback.onFailure(ManagerResult.newBuilder().setCode(code).setMessage(message).setResult(resultData).build());
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }

    /**
     * Static entry point used from the pre-check callback in requestSmsCode.
     */
    public static void sendTokenFailureFor(CuccAuthService service, ResultCallback callback, String code, String message, String resultData, AuthLog authLog) {
        try {
            service.sendTokenFailure(callback, code, message, resultData, authLog);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }

    /**
     * The operator and token value of the incoming TokenResult become the log's session and
     * request ids, and the login-code action is recorded before delegating.
     */
    @Override
    public synchronized void requestToken(ResultCallback<FullResult, ManagerResult> callback, TokenResult tokenResult) {
        try {
            AuthLog authLog = new AuthLog();
            authLog.putApiParam("timeout", String.valueOf(this.timeoutMs));
            authLog.setSessionId(tokenResult.getOperator());
            authLog.setRequestId(tokenResult.getTokenValue());
            authLog.setStartTime(System.currentTimeMillis());
            authLog.setAction("cucc.get.logincode");
            authLog.setUrgency(1);
            requestLoginInfo(callback, authLog);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }

    /**
     * The parent call runs first so the inherited credentials are stored before the SDK is
     * initialised with the application context and the same two values.
     */
    @Override
    public void setCredentials(String first, String second) {
        try {
            super.setCredentials(first, second);
            this.sdkManager.init(this.appContext, first, second);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }

    /**
     * Follows the same SDK login path as requestToken but logs a different action, and it passes
     * the caller's callback through an adapter.
     */
    @Override
    public synchronized void requestVerify(final ResultCallback<FullResult, ManagerResult> callback, TokenResult tokenResult) {
        try {
            AuthLog authLog = new AuthLog();
            authLog.putApiParam("timeout", String.valueOf(this.timeoutMs));
            authLog.setSessionId(tokenResult.getOperator());
            authLog.setRequestId(tokenResult.getTokenValue());
            authLog.setStartTime(System.currentTimeMillis());
            authLog.setAction("cucc.get.logintoken");
            // The adapter takes raw Object results and casts them, so anything other than
            // FullResult or ManagerResult ends in a reported ClassCastException and the caller is
            // never notified.
            requestLoginInfo(new ResultCallback() {
                @Override
                public void onFailure(Object failure) {
                    try {
                        this.handleFailure((ManagerResult) failure);
                    } catch (Throwable throwable) {
                        ExceptionReporter.report(throwable);
                    }
                }

                public void handleSuccess(FullResult result) {
                    try {
                        callback.onSuccess(result);
                    } catch (Throwable throwable) {
                        ExceptionReporter.report(throwable);
                    }
                }

                public void handleFailure(ManagerResult error) {
                    try {
                        callback.onFailure(error);
                    } catch (Throwable throwable) {
                        ExceptionReporter.report(throwable);
                    }
                }

                @Override
                public void onSuccess(Object fullResult) {
                    try {
                        this.handleSuccess((FullResult) fullResult);
                    } catch (Throwable throwable) {
                        ExceptionReporter.report(throwable);
                    }
                }
            }, authLog);

        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }


    /**
     * Uses the SDK pre-check call instead of requestAuth and needs only an access code, delivered
     * as an ExpiringToken. The credential check here is done inline and reports through
     * sendTokenFailure.
     */
    @Override
    public synchronized void requestSmsCode(ResultCallback<ExpiringToken, ManagerResult> callback, TokenResult tokenResult) {
        try {
            AuthLog authLog = new AuthLog();
            authLog.putApiParam("timeout", String.valueOf(this.timeoutMs));
            authLog.setSessionId(tokenResult.getOperator());
            authLog.setRequestId(tokenResult.getTokenValue());
            authLog.setStartTime(System.currentTimeMillis());
            authLog.setAction("cucc.getoken");
            if (TextUtils.isEmpty(this.token) || TextUtils.isEmpty(this.appId)) {
                sendTokenFailure(callback, "600017", "AppID Secret解析失败", "", authLog);
                return;
            }
            // As in requestLoginInfo, the timeout is cast to int and the response is handled
            // asynchronously.
            this.sdkManager.requestPreCheck((int) this.timeoutMs, new app.sdk.auth.carrier.ResultCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        // The raw response carries the access code, so only its length is logged
                        CuccAuthService.getLogger(CuccAuthService.this).info("cucc：", "getVerifyInfo:", String.valueOf(response == null ? 0 : response.length()));
                        CuccTokenResponse tokenResponse = null;
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                tokenResponse = d.b.a.a_2.parseObject(response, CuccTokenResponse.class);
                            }
                        } catch (Exception exception) {
                            CuccAuthService.getLogger(CuccAuthService.this).error("CUCCValidManager init exception:", TaskRunner.stackTraceToString(exception));
                        }
                        // A missing or unconvertible response produces code -10008, matching the
                        // login path.
                        if (tokenResponse == null) {
                            sendTokenFailureFor(CuccAuthService.this, callback, "-10008", "JSON转换失败", response, authLog);
                            return;
                        }
                        authLog.setCarrierTraceId(tokenResponse.getExtra());
                        if ((tokenResponse.getResultCode() != 0) || (tokenResponse.getResultData() == null)) {
                            sendTokenFailureFor(CuccAuthService.this, callback, String.valueOf(tokenResponse.getResultCode()), tokenResponse.getResultMsg(), response, authLog);
                            return;
                        }
                        // Phone is not read here; only the access code and expiry matter for this
                        // request.
                        String accessCode = tokenResponse.getResultData().getAccessCode();
                        long expiresInSeconds = 0L;
                        try {
                            expiresInSeconds = Long.parseLong(tokenResponse.getResultData().getExpiry());
                        } catch (Exception ignored) {
                        }
                        // An empty access code fails even with result code 0, reporting that zero
                        // code and the carrier message.
                        if (TextUtils.isEmpty(accessCode)) {
                            sendTokenFailureFor(CuccAuthService.this, callback, String.valueOf(tokenResponse.getResultCode()), tokenResponse.getResultMsg(), response, authLog);
                            return;
                        }
                        authLog.setAccessCode(accessCode);
                        // Unlike the login path, the success is recorded before the caller's
                        // onSuccess runs, so it is logged even if the callback throws.
                        recordResultFor(CuccAuthService.this, String.valueOf(tokenResponse.getResultCode()), "", "", true, authLog);
                        // Expiry is computed the same way: now plus the parsed seconds times 1000,
                        // or now if parsing failed.
                        callback.onSuccess(ExpiringToken.newBuilder().setToken(accessCode).setExpiry(System.currentTimeMillis() + expiresInSeconds * 1000L).build());
                    } catch (Throwable throwable) {
                        ExceptionReporter.report(throwable);
                    }
                }
            });
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }
}
