/*
 * Result with a message and an enabled flag, set at construction or later. isReady returns the
 * ready field, which starts false and is not changed anywhere in this class. Accessors report any
 * Throwable to ExceptionReporter and then return false or null.
 */
package app.model;

import app.base.BaseResult;
import app.monitor.ExceptionReporter;

public class SimpleResult extends BaseResult {

    private String message;
    private boolean enabled;
    private boolean ready = false;

    /**
     * success goes to the base result; isEnabled is only kept locally.
     */
    public SimpleResult(boolean success, boolean isEnabled) {
        super(success);
        try {
            this.enabled = isEnabled;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            return ready;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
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

    public void setMessage(String message) {
        try {
            this.message = message;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setEnabled(boolean enabled) {
        try {
            this.enabled = enabled;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }
}
