/*
 * Models a CSRF token reply as four nested levels: CsrfTokenResponse holds an AliqinCsrfResponse
 * body, which holds a CsrfResult, which holds a CsrfModule carrying the csrf string. Reading the
 * token means walking getBody, getResult, getModule and getCsrf in that order. Any level left
 * unset is null, so each step needs a null check. Each toString concatenates the next level's
 * toString, so printing the outer object renders the whole tree, with a missing level shown as the
 * text null. Every accessor catches Throwable, reports it to ExceptionReporter and returns null
 * instead of throwing.
 */
package app.auth.model;

import app.monitor.ExceptionReporter;

public class CsrfTokenResponse {

    private AliqinCsrfResponse body;

    public AliqinCsrfResponse getBody() {
        try {
            return body;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public void setBody(AliqinCsrfResponse response) {
        try {
            this.body = response;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public String toString() {
        try {
            // The labels in this string differ from the class and field names, so log output reads
            // CSRFTokenRB and the long response label rather than CsrfTokenResponse and body.
            return "CSRFTokenRB{alibaba_aliqin_pns_csrf_token_response=" + body + "}";
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public static class AliqinCsrfResponse {

        private CsrfResult result;

        public CsrfResult getResult() {
            try {
                return result;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public void setResult(CsrfResult csrfResult) {
            try {
                this.result = csrfResult;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        @Override
        public String toString() {
            try {
                return "AlibabaAliqinPnsCsrfTokenResponse{result=" + result + "}";
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public static class CsrfResult {

            private String message;

            private CsrfModule module;

            /**
             * The code is a String here, unlike the int codes in the other response models, so
             * comparisons against it need string equality.
             */
            private String code;

            public String getCode() {
                try {
                    return code;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    return null;
                }
            }

            public String getMessage() {
                try {
                    return message;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    return null;
                }
            }

            public CsrfModule getModule() {
                try {
                    return module;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    return null;
                }
            }

            public void setCode(String code) {
                try {
                    this.code = code;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            public void setMessage(String message) {
                try {
                    this.message = message;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            public void setModule(CsrfModule module) {
                try {
                    this.module = module;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public String toString() {
                try {
                    // The message and code values are wrapped in single quotes while module is
                    // not, because module is expanded through its own toString.
                    return "Result{message='" + message + "', module=" + module + ", code='" + code + "'}";
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    return null;
                }
            }

            public static class CsrfModule {

                private String csrf;

                public String getCsrf() {
                    try {
                        return csrf;
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                        return null;
                    }
                }

                public void setCsrf(String csrf) {
                    try {
                        this.csrf = csrf;
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                    }
                }

                @Override
                public String toString() {
                    try {
                        // The csrf value is printed as is, so logging any enclosing object
                        // includes the token string.
                        return "Module{csrf='" + csrf + "'}";
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                        return null;
                    }
                }
            }
        }
    }
}
