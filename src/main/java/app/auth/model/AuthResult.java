/*
 * Carries the outcome of a token request: vendor name, code, message, token, request id, request
 * code and carrier data. The with* methods assign one field and return this, so a result is built
 * by chaining, as in new AuthResult().withCode(c).withMsg(m).withToken(t). setCarrierData and
 * setRequestId return void and cannot join a chain. Each accessor catches any Throwable, reports
 * it and returns null, or -1 for getRequestCode.
 */
package app.auth.model;

import android.text.TextUtils;

import app.monitor.ExceptionReporter;

public class AuthResult {

    /**
     * Starts as an empty string and is only replaced by a non-empty value, so after construction
     * it is not null.
     */
    private String carrierData;

    private String code;

    private String msg;

    /**
     * Stays 0 until withRequestCode sets it; the -1 fallback in getRequestCode appears only when a
     * throwable is caught.
     */
    private int requestCode;

    private String requestId;

    private String token;

    private String vendorName;

    public AuthResult() {
        try {
            this.carrierData = "";
        } catch (Throwable th) {
            ExceptionReporter.report(th);
        }
    }

    public String getCarrierData() {
        try {
            return this.carrierData;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public String getCode() {
        try {
            return this.code;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public String getMsg() {
        try {
            return this.msg;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public int getRequestCode() {
        try {
            return this.requestCode;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return -1;
        }
    }

    public String getRequestId() {
        try {
            return this.requestId;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public String getToken() {
        try {
            return this.token;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public String getVendorName() {
        try {
            return this.vendorName;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public void setCarrierData(String carrierData2) {
        try {
            // TextUtils.isEmpty is true for both null and "", so such calls keep the old value:
            // after setCarrierData("x") and then setCarrierData(""), getCarrierData still returns
            // "x".
            if (!TextUtils.isEmpty(carrierData2)) {
                this.carrierData = carrierData2;
            }
        } catch (Throwable th) {
            ExceptionReporter.report(th);
        }
    }

    /**
     * Overwrites code without any check, null included, and hands back this same object rather
     * than a new one.
     */
    public AuthResult withCode(String code2) {
        try {
            this.code = code2;
            return this;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public AuthResult withMsg(String msg2) {
        try {
            this.msg = msg2;
            return this;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public AuthResult withRequestCode(int requestCode2) {
        try {
            this.requestCode = requestCode2;
            return this;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    /**
     * Unlike the with* methods this returns nothing, so it is called as a separate statement after
     * any chain.
     */
    public void setRequestId(String requestId2) {
        try {
            this.requestId = requestId2;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
        }
    }

    public AuthResult withToken(String token2) {
        try {
            this.token = token2;
            return this;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public AuthResult withVendorName(String vendorName2) {
        try {
            this.vendorName = vendorName2;
            return this;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            // Prints carrierData under the label carrierFailedResultData and includes the token in
            // full.
            return "TokenRet{vendorName='" + this.vendorName + '\'' + ", code='" + this.code + '\'' + ", msg='" + this.msg + '\'' + ", carrierFailedResultData=" + this.carrierData + "', requestId=" + this.requestId + "', requestCode=" + this.requestCode + ", token='" + this.token + '\'' + '}';
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }
}
