/*
 * Implements LogUploader by wrapping a batch of log or monitor entries in an UploadLogRequest and
 * sending it with TopRequestUtils.uploadUserTrackInfo. Both methods take the same path: return
 * early when uploading is off, build typed items with a_2.parseArray, send, read the reply as an
 * UploadResponse, pass it to ConfigStore, and report success only for a result code of OK. They
 * differ only in item type, list setter and log level.
 */
package app.upload;

import com.mobile.auth.gatewayauth.network.TopRequestUtils;

import app.auth.model.UploadResponse;
import app.config.ConfigStore;
import app.monitor.ExceptionReporter;
import app.monitor.LogUploader;
import app.monitor.upload.UploadLogItem;
import app.monitor.upload.UploadLogRequest;
import app.monitor.upload.UploadMonitorItem;
import app.network.diag.AuthLogger;
import app.network.diag.TaskRunner;

import d.b.a.a_2;

import java.util.List;

public class TrackUploader implements LogUploader {

    @Override
    public boolean uploadLog(String json) {
        try {
            boolean status = AuthLogger.isUploadEnabled();
            // uploading switched off: treat as done
            if (!status) {
                return true;
            }
            UploadLogRequest uploadLogRequest = new UploadLogRequest();
            try {
                List<UploadLogItem> uploadLogDTOS = a_2.parseArray(json, UploadLogItem.class);
                uploadLogRequest.setUploadLogDTOList(uploadLogDTOS);
                AuthLogger.logError("upload log request = " + uploadLogRequest.toString());
                String response = TopRequestUtils.uploadUserTrackInfo(a_2.toJSONString(uploadLogRequest));
                UploadResponse resultDTO = a_2.parseObject(response, UploadResponse.class);
                // The reply goes to ConfigStore before the code is checked, so it is handed over
                // whether or not the upload counts as successful.
                ConfigStore.getInstance().update(resultDTO);
                // Body, result and code must all be present; a missing level or any code other
                // than OK counts as failure.
                return resultDTO != null && resultDTO.getBody() != null && resultDTO.getBody().getResult() != null && "OK".equals(resultDTO.getBody().getResult().getCode());
            } catch (Exception e) {
                AuthLogger.logError(TaskRunner.stackTraceToString(e));
                return false;
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public boolean uploadMonitor(String json) {
        try {
            boolean status = AuthLogger.isUploadEnabled();
            // uploading switched off: treat as done
            if (!status) {
                return true;
            }
            UploadLogRequest uploadLogRequest = new UploadLogRequest();
            try {
                List<UploadMonitorItem> uploadMonitorDTOS = a_2.parseArray(json, UploadMonitorItem.class);
                uploadLogRequest.setUploadMonitorDTOList(uploadMonitorDTOS);
                AuthLogger.logDebug("upload monitor request = " + uploadLogRequest.toString());
                String response = TopRequestUtils.uploadUserTrackInfo(a_2.toJSONString(uploadLogRequest));
                UploadResponse resultDTO = a_2.parseObject(response, UploadResponse.class);
                ConfigStore.getInstance().update(resultDTO);
                return resultDTO != null && resultDTO.getBody() != null && resultDTO.getBody().getResult() != null && "OK".equals(resultDTO.getBody().getResult().getCode());
            } catch (Exception e) {
                AuthLogger.logError(TaskRunner.stackTraceToString(e));
                return false;
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }
}
