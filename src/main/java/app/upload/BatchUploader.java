/*
 * Collects a list of upload items into one payload and passes it to the subclass's send. upload
 * feeds each item's JSON through a_2.parse into a b created with the list's size, skips empty
 * strings, and then gives a_2.toJSONString of the whole b to send. Subclasses reach the network
 * through the uploader field, which setUploader must fill first.
 */
package app.upload;

import android.text.TextUtils;

import app.monitor.ExceptionReporter;
import app.monitor.LogUploader;
import app.network.diag.AuthLogger;
import app.network.diag.TaskRunner;
import app.upload.callback.BatchUploadCallback;
import app.upload.item.UploadItem;

import d.b.a.a_2;
import d.b.a.b;

import java.util.List;

public abstract class BatchUploader<T extends UploadItem> implements BatchUploadCallback<T> {

    public LogUploader uploader;

    @Override
    public boolean upload(List<T> list) {
        try {
            b array = new b(list.size());
            for (T log : list) {
                String json = log.getJson();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        array.add(a_2.parse(json));
                    } catch (Exception e) {
                        AuthLogger.logError(TaskRunner.stackTraceToString(e));
                    }
                }
            }
            return send(a_2.toJSONString(array));
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    public void setUploader(LogUploader uploader) {
        try {
            this.uploader = uploader;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public abstract boolean send(String json);
}
