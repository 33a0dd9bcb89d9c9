/*
 * Runs AuthRequest.requestSmsCode with a stored TokenResult as a blocking call. executeRequest
 * passes a one-shot callback and waits up to five seconds on a latch that the callback releases.
 * The callback fills one NodeResult, which executeRequest returns. call and fallbackResult expose
 * that run and a timeout-shaped result through RequestExecutor. Every Throwable is reported and
 * swallowed, giving null or a partly filled result instead of an exception.
 */
package app.auth.task;

import app.auth.request.AuthExecutor;
import app.auth.request.AuthRequest;
import app.auth.request.ResultCallback;
import app.executor.RequestExecutor;
import app.manager.result.ManagerResult;
import app.model.NodeResult;
import app.monitor.ExceptionReporter;
import app.network.diag.TaskRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DefaultRequestTask implements RequestExecutor {
    private AuthExecutor executor;
    private AuthRequest.TokenResult requestConfig;

    public DefaultRequestTask(AuthExecutor executor, AuthRequest.TokenResult requestConfig) {
        try{
            this.executor = executor;
            this.requestConfig = requestConfig;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }
    
    public NodeResult executeRequest() {
    	try {
    		AuthRequest request = executor.getRequest();
            CountDownLatch lock = new CountDownLatch(1);
            // Starts inactive, and only handleToken sets it active, so failures and unanswered
            // requests return active false.
            final NodeResult nodeResult = new NodeResult(false);
            
            request.requestSmsCode(new ResultCallback() {
                @Override
                public void onFailure(Object o) {
                    try{
                        handleFailure((ManagerResult) o);
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                    }
                }

                public void handleToken(AuthRequest.ExpiringToken token) {
                    try{
                        nodeResult.setActive(true);
                        // Copies the token's value and expiry into a new ManagerResult. The node
                        // is set before countDown so the waiting thread sees it.
                        ManagerResult nodeInfo = ManagerResult.newBuilder().setToken(token.getToken()).setExpiry(token.getExpiry()).build();
                        nodeResult.setNode(nodeInfo);
                        lock.countDown();
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                    }
                }

                public void handleFailure(ManagerResult error) {
                    try{
                        // The failure ManagerResult is stored as given, and the active flag is
                        // left unchanged.
                        nodeResult.setNode(error);
                        lock.countDown();
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    try{
                        handleToken((AuthRequest.ExpiringToken) o);
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                    }
                }
            }, requestConfig);

            try {
                // The return value of await is ignored. After 5000 ms without a callback, the
                // result is returned inactive, with no node set here.
                lock.await(5000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt stores an error with code -10008 and the stack trace text as its
                // message.
                nodeResult.setNode(ManagerResult.newBuilder().setMessage(TaskRunner.stackTraceToString(e)).setCode("-10008").build());
            }
            return nodeResult;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    /**
     * @return 超时处理
     */
    public NodeResult createTimeoutResult() {
    	try{
            // Built with true, unlike the false in executeRequest, and paired with code 600015 and
            // the timeout message.
            NodeResult timeoutResult = new NodeResult(true);
            ManagerResult errorInfo = ManagerResult.newBuilder().setMessage("请求超时").setCode("600015").build();
            timeoutResult.setNode(errorInfo);
            return timeoutResult;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    @Override
    public Object call() throws Exception {
        try{
            return executeRequest();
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
