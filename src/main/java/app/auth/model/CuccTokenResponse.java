/*
 * Holds a token reply made of a numeric result code, a message, an extra string and a nested
 * CuccTokenData. The nested data carries an access code, operator type, mobile, access token,
 * token type and expiry. Values are stored exactly as set and read back unchanged, and
 * CODE_SUCCESS gives the value 0 to compare getResultCode against. The toString method renders the
 * code, the message and the nested data through its own toString, but leaves extra out. Every
 * accessor catches Throwable, hands it to ExceptionReporter and returns -1 for the int code or
 * null for everything else.
 */
package app.auth.model;

import app.monitor.ExceptionReporter;

public class CuccTokenResponse {

    /**
     * Because resultCode is a primitive int defaulting to 0, a response whose code was never set
     * compares equal to this constant.
     */
    public static final int CODE_SUCCESS = 0;

    private int resultCode;

    private String resultMsg;

    /**
     * Null until setResultData is called, and the getter creates no default, so callers reading
     * the access token must check for null first.
     */
    private CuccTokenData resultData;

    private String extra;

    public int getResultCode() {
        try {
            return resultCode;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return -1;
        }
    }

    public CuccTokenData getResultData() {
        try {
            return resultData;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public String getResultMsg() {
        try {
            return resultMsg;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public String getExtra() {
        try {
            return extra;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public void setResultCode(int resultCode) {
        try {
            this.resultCode = resultCode;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setResultData(CuccTokenData resultData) {
        try {
            this.resultData = resultData;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setResultMsg(String resultMsg) {
        try {
            this.resultMsg = resultMsg;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setExtra(String extra) {
        try {
            this.extra = extra;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public String toString() {
        try {
            return "CUCCTokenRB{resultCode=" + resultCode + ", resultMsg='" + resultMsg + "', resultData=" + resultData + "}";
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    /**
     * Token payload nested under resultData. All six fields are independent strings with no
     * cross-checks, so a mobile can be set without an access token and vice versa.
     */
    public static class CuccTokenData {

        private String accessCode;

        private String operatorType;

        private String mobile;

        private String accessToken;

        private String tokenType;

        /**
         * Kept as an unparsed String; this class neither converts it to a number or time nor
         * checks it against the clock.
         */
        private String expires;

        public String getAccessCode() {
            try {
                return accessCode;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public String getAccessToken() {
            try {
                return accessToken;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public String getExpires() {
            try {
                return expires;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public String getMobile() {
            try {
                return mobile;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public String getOperatorType() {
            try {
                return operatorType;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public String getTokenType() {
            try {
                return tokenType;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public void setAccessCode(String accessCode) {
            try {
                this.accessCode = accessCode;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        public void setAccessToken(String accessToken) {
            try {
                this.accessToken = accessToken;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        public void setExpires(String expires) {
            try {
                this.expires = expires;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        public void setMobile(String mobile) {
            try {
                this.mobile = mobile;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        public void setOperatorType(String operatorType) {
            try {
                this.operatorType = operatorType;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        public void setTokenType(String tokenType) {
            try {
                this.tokenType = tokenType;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        @Override
        public String toString() {
            try {
                // The labels mix styles: accessCode, operatorType and mobile use field names,
                // while the token fields print as access_token, token_type and expires. Every
                // value, including the access token, appears unmasked in the text.
                return "ResultData{accessCode='" + accessCode + "', operatorType='" + operatorType + '\'' + ", mobile='" + mobile + "', access_token='" + accessToken + "', token_type='" + tokenType + "', expires='" + expires + "'}";
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }
    }
}
