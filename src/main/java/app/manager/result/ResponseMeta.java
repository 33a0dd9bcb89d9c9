/*
 * Holds a key, a value and an expiry time, and can be serialized. Objects come either from the
 * public no-argument constructor followed by setters, or from newBuilder(), chained builder
 * setters and build(). Every accessor on the outer class, and clear(), is synchronized on the
 * instance, so threads sharing one object read and write its fields under a single lock; the
 * builder has no locking. Any Throwable is reported to ExceptionReporter and a fallback value is
 * returned.
 */
package app.manager.result;

import java.io.Serializable;
import app.monitor.ExceptionReporter;

public class ResponseMeta implements Serializable {

    private String key;
    private String value;
    private long expiry;

    /**
     * Leaves key and value null and expiry 0, the same state that clear() produces.
     */
    public ResponseMeta() {
    }

    /**
     * Stores the builder's values through the synchronized setters rather than direct field
     * writes, so they are written under the instance lock.
     */
    private ResponseMeta(final ResponseMetaBuilder builder) {
        try {
            this.setKey(builder.getKey());
            this.setValue(builder.getValue());
            this.setExpiry(builder.getExpiry());
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public static ResponseMeta.ResponseMetaBuilder newBuilder() {
        try {
            return new ResponseMeta.ResponseMetaBuilder();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public synchronized void setExpiry(long expiry) {
        try {
            this.expiry = expiry;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }


    public synchronized void setKey(String key) {
        try {
            this.key = key;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public synchronized String getKey() {
        try {
            return key;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public synchronized void setValue(String value) {
        try {
            this.value = value;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public synchronized String getValue() {
        try {
            return value;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    /**
     * Returns -1 only when the read throws; a stored -1 can't be told apart from that fallback.
     */
    public synchronized long getExpiry() {
        try {
            return expiry;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return -1;
        }
    }

    /**
     * Calls the three setters while already holding the lock; Java monitors are reentrant, so this
     * doesn't block, and no other thread can see the object half cleared.
     */
    public synchronized void clear() {
        try {
            setKey(null);
            setValue(null);
            // Resets to 0, not -1, matching a newly constructed object.
            setExpiry(0l);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Builder for {@link ResponseMeta}
     */
    public static final class ResponseMetaBuilder {
        /**
         * Builder fields start at Java defaults, so any left unset give a null key or value and an
         * expiry of 0.
         */
        private String key;
        private String value;
        private long expiry;

        private ResponseMetaBuilder() {
        }

        public String getKey() {
            try {
                return key;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public ResponseMeta.ResponseMetaBuilder setKey(String key) {
            try {
                this.key = key;
                return this;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public String getValue() {
            try {
                return value;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public ResponseMeta.ResponseMetaBuilder setValue(String value) {
            try {
                this.value = value;
                return this;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public long getExpiry() {
            try {
                return expiry;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return -1;
            }
        }

        public ResponseMeta.ResponseMetaBuilder setExpiry(long expiry) {
            try {
                this.expiry = expiry;
                return this;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        /**
         * Each call builds a separate ResponseMeta from the builder's current values.
         */
        public ResponseMeta build() {
            try {
                return new ResponseMeta(this);
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }
    }

}
