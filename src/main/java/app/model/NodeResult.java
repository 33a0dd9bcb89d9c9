/*
 * Carries a node outcome, an active flag plus a ManagerResult, through setters and getters that
 * report any Throwable to ExceptionReporter and return false or null in that case. isReady always
 * returns false.
 */
package app.model;

import app.base.BaseResult;
import app.manager.result.ManagerResult;
import app.monitor.ExceptionReporter;

public class NodeResult extends BaseResult {


    /**
     * Stays false until setActive is called.
     */
    private boolean active;
    private ManagerResult node;

    public NodeResult(boolean isSuccess) {
        super(isSuccess);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public void setNode(ManagerResult node) {
        try {
            this.node = node;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setActive(boolean active) {
        try {
            this.active = active;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public boolean isActive() {
        try {
            return active;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public ManagerResult getNode() {
        try {
            return node;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }
}
