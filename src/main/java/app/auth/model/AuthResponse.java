/*
 * Holds a parsed authentication reply as plain mutable fields: a token, a code, a message and a
 * nested AuthResponseData with id, state, channel and detail. Callers fill it through the setters
 * and read it through the getters. Nothing is derived or validated, so each getter returns exactly
 * what the matching setter last stored. Every accessor wraps its body in a catch of Throwable that
 * hands the error to ExceptionReporter and then returns null for objects or -1 for ints, so no
 * accessor lets an exception escape.
 */
package app.auth.model;

import app.monitor.ExceptionReporter;

public class AuthResponse {

    private String token;

    private AuthResponseData data;

    /**
     * A primitive int, so an instance whose code was never set reads back as 0 rather than null.
     */
    private int code;

    private String message;

    public AuthResponseData getData() {
        try {
            return data;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public String getToken() {
        try {
            return token;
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

    /**
     * Returns the value stored by setResult; an unset code reads as 0, while -1 comes only from
     * the catch branch.
     */
    public int getCode() {
        try {
            return code;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return -1;
        }
    }

    public void setData(AuthResponseData data) {
        try {
            this.data = data;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setToken(String token) {
        try {
            this.token = token;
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

    /**
     * The setter for the code field is named setResult, not setCode; it is the only way to change
     * the value getCode returns.
     */
    public void setResult(int code) {
        try {
            this.code = code;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Payload nested under data; like the outer class it stores values unchecked, and state
     * defaults to 0 when never set.
     */
    public static class AuthResponseData {

        private String id;

        private int state;

        private String channel;

        private String detail;

        public String getId() {
            try {
                return id;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public int getState() {
            try {
                return state;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return -1;
            }
        }

        public String getChannel() {
            try {
                return channel;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public String getDetail() {
            try {
                return detail;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public void setId(String id) {
            try {
                this.id = id;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        public void setState(int state) {
            try {
                this.state = state;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        public void setChannel(String channel) {
            try {
                this.channel = channel;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        public void setDetail(String detail) {
            try {
                this.detail = detail;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }
    }
}
