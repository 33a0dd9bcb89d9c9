/*
 * Sends a batched log payload through the uploader's uploadLog; returns false when no uploader is
 * set or the call throws.
 */
package app.upload;

import app.monitor.ExceptionReporter;
import app.upload.item.UploadLog;

public class LogBatchUploader extends BatchUploader<UploadLog> {

    @Override
    public boolean send(String json) {
        try {
            if (null != uploader) {
                return uploader.uploadLog(json);
            } else {
                return false;
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }
}
