/*
 * Request for a NodeResult whose task is a DefaultRequestTask built from the given executor and
 * token. It runs on a thread with USE_PREV caching, list format and the caller's timeout. The
 * config and request key are kept on the instance, but getKey returns a new random UUID on each
 * call rather than requestKey.
 */
package app.request;

import app.auth.request.AuthExecutor;
import app.auth.request.token.AuthTokenResult;
import app.auth.task.DefaultRequestTask;
import app.base.BaseRequest;
import app.base.ResponseCallback;
import app.common.CacheMode;
import app.common.ExecutorType;
import app.common.ResultFormat;
import app.manager.result.RequestConfig;
import app.model.NodeResult;
import app.monitor.ExceptionReporter;

import java.util.UUID;

public class UuidRequest extends BaseRequest<NodeResult> {

    private RequestConfig config;
    private String requestKey;

    public UuidRequest(
            AuthExecutor executor,
            ResponseCallback<NodeResult> callback,
            long timeoutMills,
            RequestConfig config,
            String requestKey,
            AuthTokenResult token
    ) {
        // The task is built here, so callers pass the executor and token instead of a ready task.
        super(callback, new DefaultRequestTask(executor, token),
                ExecutorType.THREAD, CacheMode.USE_PREV, ResultFormat.LIST, timeoutMills, NodeResult.class);
        try {
            this.config = config;
            this.requestKey = requestKey;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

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
