/*
 * Turns a callback-style request into a blocking call. executeSync takes the AuthRequest from the
 * AuthExecutor, passes a one-shot callback to the subclass's doRequest, and waits up to five
 * seconds on a latch that the callback releases. The callback fills one shared DeviceResult, which
 * executeSync returns. Every Throwable is reported and swallowed, so failures come back as null or
 * as a partly filled result.
 */
package app.auth.task;

import app.auth.request.AuthExecutor;
import app.auth.request.AuthRequest;
import app.auth.request.ResultCallback;
import app.executor.RequestExecutor;
import app.manager.result.ManagerResult;
import app.model.DeviceResult;
import app.monitor.ExceptionReporter;
import app.network.diag.TaskRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class  AsyncRequestTask implements RequestExecutor {
    private AuthExecutor executor;

    public AsyncRequestTask(AuthExecutor executor) {
        try{
            this.executor = executor;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Subclasses must end by calling onSuccess with an AuthRequest.FullResult or onFailure with a
     * ManagerResult. If they call neither, executeSync waits out the full five seconds.
     */
    public abstract void doRequest(ResultCallback callback, AuthRequest request);

    public DeviceResult executeSync() {
    	try {
    		AuthRequest request = executor.getRequest();
            CountDownLatch lock = new CountDownLatch(1);
            // Starts offline, and only the success path sets it online, so failures and unanswered
            // requests return online false.
            final DeviceResult callBack = new DeviceResult(false);
            doRequest(new ResultCallback() {
                @Override
                public void onFailure(Object o) {
                    try{
                        handleFailure((ManagerResult) o);
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                    }
                }

                public void handleFullResult(AuthRequest.FullResult callbackParam) {
                    try{
                        callBack.setOnline(true);
                        // The full result's token becomes the device id. Its operator and expiry
                        // become the token and expiry of the nested ManagerResult.
                        callBack.setDeviceId(callbackParam.getToken());
                        callBack.setDevice(ManagerResult.newBuilder().setToken(callbackParam.getOperator()).setExpiry(callbackParam.getExpiry()).build());

                        // Released only after every field is written, so the waiting thread sees
                        // the complete result.
                        lock.countDown();
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                    }
                }

                public void handleFailure(ManagerResult callbackParam) {
                    try{
                        callBack.setDevice(callbackParam);
                        lock.countDown();
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    try{
                        handleFullResult((AuthRequest.FullResult) o);
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                    }
                }
            }, request);

            try {
                // The boolean from await is ignored. If no callback arrives within 5000 ms, the
                // result is returned as it stands, offline and holding only what the constructor
                // set.
                lock.await(5000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt replaces the device with an error whose code is -10008 and whose
                // message is the stack trace text.
                callBack.setDevice(ManagerResult.newBuilder().setCode("-10008").setMessage(TaskRunner.stackTraceToString(e)).build());
            }
            return callBack;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    /**
     * 返回请求超时的结果
     */
    public DeviceResult createTimeoutResult() {
    	try{
            // Built with true, unlike the false used in executeSync, and paired with code 600015.
            DeviceResult result = new DeviceResult(true);
            ManagerResult errorInfo = ManagerResult.newBuilder().setCode("600015").setMessage("请求超时").build();
            result.setDevice(errorInfo);

            return result;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    @Override
    public Object call() throws Exception {
        try{
            return executeSync();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    @Override
    public Object fallbackResult() {
        try{
            return createTimeoutResult();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

}
