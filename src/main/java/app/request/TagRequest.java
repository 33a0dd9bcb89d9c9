/*
 * Request for a SimpleResult that runs the given executor on a thread, with a fixed 5000 ms
 * timeout, USE_PREV caching and list format. Unlike the UUID-keyed requests, it gives the same
 * constant key for every instance.
 */
package app.request;

import app.base.BaseRequest;
import app.base.RequestExecutor;
import app.base.ResponseCallback;
import app.common.CacheMode;
import app.common.ExecutorType;
import app.common.ResultFormat;
import app.model.SimpleResult;
import app.monitor.ExceptionReporter;

public class TagRequest extends BaseRequest<SimpleResult> {

    private static final String tag;
    static {
        tag = "d.v.a.q.a";
    }

    public TagRequest(
            ResponseCallback<SimpleResult> callback,
            RequestExecutor<SimpleResult> requestExecutor) {
        super(
                callback,
                requestExecutor,
                ExecutorType.THREAD,
                CacheMode.USE_PREV,
                ResultFormat.LIST,
                5000L,
                SimpleResult.class);
    }

    /**
     * Returns the same string for every call and every instance.
     */
    @Override
    public String getKey() {
        try {
            return tag;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }
}
