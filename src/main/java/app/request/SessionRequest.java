/*
 * Request for a DeviceResult that runs the supplied AsyncRequestTask on a thread, with USE_PREV
 * caching, list format and the caller's timeout. It keeps the session id, config and token on the
 * instance. Its key is a fresh random UUID on each call.
 */
package app.request;

import app.auth.task.AsyncRequestTask;
import app.base.BaseRequest;
import app.base.ResponseCallback;
import app.common.CacheMode;
import app.common.ExecutorType;
import app.common.ResultFormat;
import app.manager.result.RequestConfig;
import app.model.DeviceResult;
import app.monitor.ExceptionReporter;

import java.util.UUID;

public class SessionRequest extends BaseRequest<DeviceResult> {

    private String token;
    private String sessionId;
    private RequestConfig config;

    public SessionRequest(
            String sessionId,
            AsyncRequestTask queryRequest,
            ResponseCallback<DeviceResult> callback,
            long timeoutMills,
            RequestConfig config,
            String token
    ) {
        super(callback, queryRequest, ExecutorType.THREAD, CacheMode.USE_PREV, ResultFormat.LIST, timeoutMills, DeviceResult.class);
        try {
            this.sessionId = sessionId;
            this.config = config;
            this.token = token;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Because a new UUID is made per call, the key differs even between two calls on the same
     * instance.
     */
    @Override
    public String getKey() {
        try {
            return UUID.randomUUID().toString();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }
}
