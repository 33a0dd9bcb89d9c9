/*
 * Models a verification response as nested mutable beans: VerifyHolder holds a VerifyResult, which
 * holds a message and a VerifyStatus of code, msg and a success flag. All references start null,
 * so reading the flag takes getResponse().getResult().isSuccess() with a null check at each of the
 * first two steps. Every accessor catches any Throwable and reports it, and the getters then
 * return null or false.
 */
package app.auth.model;

import app.monitor.ExceptionReporter;

public class VerifyHolder {
    private VerifyResult response;

    public static class VerifyResult {
        /**
         * message is the body-level text, separate from the msg inside VerifyStatus.
         */
        private String message;
        private VerifyStatus result;

        public static class VerifyStatus {
            private String code;
            private String msg;
            /**
             * Defaults to false, so a status built without setSuccess(true) reads as a failure.
             */
            private boolean success;

            /**
             * code and msg are stored independently of success; nothing ties a code value to the
             * flag.
             */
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

            public boolean isSuccess() {
                try {
                    return this.success;
                } catch (Throwable th) {
                    ExceptionReporter.report(th);
                    // Returns false both for a caught throwable and for an unset flag, so the two
                    // cases cannot be told apart here.
                    return false;
                }
            }

            public void setCode(String code2) {
                try {
                    this.code = code2;
                } catch (Throwable th) {
                    ExceptionReporter.report(th);
                }
            }

            public void setMsg(String msg2) {
                try {
                    this.msg = msg2;
                } catch (Throwable th) {
                    ExceptionReporter.report(th);
                }
            }

            public void setSuccess(boolean success2) {
                try {
                    this.success = success2;
                } catch (Throwable th) {
                    ExceptionReporter.report(th);
                }
            }
        }

        public String getMessage() {
            try {
                return this.message;
            } catch (Throwable th) {
                ExceptionReporter.report(th);
                return null;
            }
        }

        public VerifyStatus getResult() {
            try {
                return this.result;
            } catch (Throwable th) {
                ExceptionReporter.report(th);
                return null;
            }
        }

        public void setMessage(String message2) {
            try {
                this.message = message2;
            } catch (Throwable th) {
                ExceptionReporter.report(th);
            }
        }

        public void setResult(VerifyStatus result2) {
            try {
                this.result = result2;
            } catch (Throwable th) {
                ExceptionReporter.report(th);
            }
        }
    }

    public VerifyResult getResponse() {
        try {
            return this.response;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    /**
     * Replaces the stored reference; passing null clears it.
     */
    public void setResponse(VerifyResult response2) {
        try {
            this.response = response2;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
        }
    }
}
