/*
 * Sends a batched monitor payload through the uploader's uploadMonitor; returns false when no
 * uploader is set or the call throws.
 */
package app.upload;

import app.monitor.ExceptionReporter;
import app.upload.item.MonitorItem;

public class MonitorUploader extends BatchUploader<MonitorItem> {

    @Override
    public boolean send(String json) {
        try {
            if (null != uploader) {
                return uploader.uploadMonitor(json);
            } else {
                return false;
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }
}
