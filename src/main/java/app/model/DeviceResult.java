/*
 * Holds a device lookup outcome: an online flag, a device id and a ManagerResult. Each is set and
 * read through accessors that report any Throwable to ExceptionReporter and then fall back to
 * false or null. isReady is fixed to false, so this result never reports itself ready.
 */
package app.model;

import app.base.BaseResult;
import app.manager.result.ManagerResult;
import app.monitor.ExceptionReporter;

public class DeviceResult extends BaseResult {

    private boolean online;
    private String deviceId;
    private ManagerResult device;

    public DeviceResult(boolean isSuccess) {
        super(isSuccess);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public void setDevice(ManagerResult device) {
        try {
            this.device = device;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setDeviceId(String deviceId) {
        try {
            this.deviceId = deviceId;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setOnline(boolean online) {
        try {
            this.online = online;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Returns false both when the flag was never set and after a reported error, so callers cannot
     * tell these cases apart.
     */
    public boolean isOnline() {
        try {
            return online;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public ManagerResult getDevice() {
        try {
            return device;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public String getDeviceId() {
        try {
            return deviceId;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }
}
