/*
 * Carries the outcome of a call as a code, a message, result text, a cached flag and an expiry
 * time. Instances are made only through the nested builder: newBuilder() returns an empty builder,
 * its setters return the builder so calls chain, and build() copies the builder's fields into a
 * new ManagerResult. After build, only result and expiredTime can change. Each method wraps its
 * body in a catch of Throwable that reports to ExceptionReporter and returns a fallback: null for
 * objects, false for booleans and -1 for longs.
 */
package app.manager.result;

import app.monitor.ExceptionReporter;

public class ManagerResult {

    /**
     * Set once from the builder; code, message and cached have no setter here, so they keep their
     * built values.
     */
    private String code;
    private String message;
    private String result;
    private boolean cached;
    private long expiredTime;

    /**
     * Private, so objects come only from build(); the fields are read through the builder's
     * getters at that moment, so setter calls made on the builder afterwards don't reach this
     * object.
     */
    private ManagerResult(final ManagerResultBuilder builder) {
        try {
            this.code = builder.getCode();
            this.message = builder.getMessage();
            this.result = builder.getResult();
            this.cached = builder.isCached();
            this.expiredTime = builder.getExpiredTime();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * The new builder starts at Java defaults: null strings, cached false and expiredTime 0.
     */
    public static ManagerResult.ManagerResultBuilder newBuilder() {
        try {
            return new ManagerResult.ManagerResultBuilder();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    /**
     * Overwrites the expiry set at build time; together with setResult, this is the only way to
     * change a built object.
     */
    public void setExpiredTime(long expiredTime) {
        try {
            this.expiredTime = expiredTime;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setResult(String result) {
        try {
            this.result = result;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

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

    public String getResult() {
        try {
            return result;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public boolean isCached() {
        try {
            return cached;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    /**
     * -1 comes back only if the read throws, but a stored -1 looks the same to callers.
     */
    public long getExpiredTime() {
        try {
            return expiredTime;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return -1;
        }
    }

    @Override
    public String toString() {
        try {
            // Prints message as msg and cached as isCache; null strings appear quoted, so code "0"
            // with no message gives ManagerResult{code='0', msg='null', ...}.
            return "ManagerResult{" +
                    "code='" + code + '\'' +
                    ", msg='" + message + '\'' +
                    ", result='" + result + '\'' +
                    ", isCache=" + cached +
                    ", expiredTime=" + expiredTime +
                    '}';
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    /**
     * Builder for {@link ManagerResult}
     */
    public static final class ManagerResultBuilder {
        /**
         * Builder state starts at Java defaults, and build() copies all five fields, so anything
         * left unset reaches the result as null, false or 0.
         */
        private String code;
        private String message;
        private String result;
        private boolean cached;
        private long expiredTime;

        /**
         * Private, so a builder is obtained only through ManagerResult.newBuilder().
         */
        private ManagerResultBuilder() {
        }

        /**
         * The builder getters are what the private ManagerResult constructor reads from.
         */
        public long getExpiredTime() {
            try {
                return expiredTime;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return -1;
            }
        }

        /**
         * Returns this so calls chain, for example
         * newBuilder().setCode("0").setCached(true).build(); calling a setter twice keeps the last
         * value.
         */
        public ManagerResult.ManagerResultBuilder setExpiredTime(long expiredTime) {
            try {
                this.expiredTime = expiredTime;
                return this;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public ManagerResult.ManagerResultBuilder setCached(boolean cached) {
            try {
                this.cached = cached;
                return this;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public String getCode() {
            try {
                return code;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public ManagerResult.ManagerResultBuilder setCode(String code) {
            try {
                this.code = code;
                return this;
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

        public ManagerResult.ManagerResultBuilder setMessage(String message) {
            try {
                this.message = message;
                return this;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public String getResult() {
            try {
                return result;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public ManagerResult.ManagerResultBuilder setResult(String result) {
            try {
                this.result = result;
                return this;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public boolean isCached() {
            try {
                return cached;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return false;
            }
        }

        /**
         * Each call makes a new ManagerResult from the current builder state, so one builder can
         * yield several results that differ by the setter calls made in between.
         */
        public ManagerResult build() {
            try {
                return new ManagerResult(this);
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }
    }

}
