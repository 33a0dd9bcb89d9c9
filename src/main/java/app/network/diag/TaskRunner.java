/*
 * Runs work off the main thread on a fixed-size pool and posts callbacks back to the main looper,
 * wrapping both kinds of task so that exceptions are routed to reporters instead of escaping.
 * SafeTask, used with postToMain, splits work into runTask, onError and onFinally.
 * UncaughtHandlerTask, used with executeTask, installs a per-thread handler while its body runs;
 * in the listener variant it turns a failure into an onTokenFailed callback on the main thread
 * carrying the JSON from toErrorJson. stackTraceToString supplies the full trace text used on both
 * paths.
 */
package app.network.diag;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.umeng.umverify.listener.UMTokenResultListener;

import app.auth.model.AuthResult;
import app.crash.CrashReporter;
import app.monitor.ExceptionReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskRunner {
    private static Handler mainHandler;

    /**
     * Core and maximum size both equal the processor count, and the queue holds 10 tasks; once all
     * are busy, CallerRunsPolicy runs the extra task on the submitting thread. Example: on an
     * 8-core device, 8 tasks run and 10 wait, and the 19th runs synchronously inside executeTask,
     * which may be the main thread.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(
            Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors(),
            0, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(10),
            new ThreadPoolExecutor.CallerRunsPolicy());

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static String toErrorJson(Throwable ex) {
        try {
            AuthResult responseModel = new AuthResult();
            // The error code depends on ErrorCodeMode.extended, and the message carries the whole
            // stack trace after a fixed prefix.
            responseModel.withCode(ErrorCodeMode.extended ? "600010" : "-10008");
            responseModel.withMsg("未知异常:" + stackTraceToString(ex));
            return JSON.toJSONString(responseModel);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
            return null;
        }

    }

    public static void postToMain(SafeTask task) {
        try {
            mainHandler.post(task);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }

    /**
     * 在线程池中执行耗时任务
     */
    public static void executeTask(UncaughtHandlerTask task) {
        try {
            executor.execute(task);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }

    /**
     * 异常信息输出到字符串流，返回String，此方法为了输出完整异常信息
     */
    public static String stackTraceToString(Throwable ex) {
        String ret = null;
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            // A null ex throws NullPointerException here, which is caught below and yields the
            // fixed placeholder text instead of a trace.
            ex.printStackTrace(printWriter);
            ret = stringWriter.toString();
            stringWriter.close();
            printWriter.close();
        } catch (Exception e) {
            ret = "ErrorInfoFromException";
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
            ret = null;
        }

        return ret;
    }


    public abstract static class SafeTask implements Runnable {
        @Override
        public void run() {
            try {
                runTask();
            } catch (Throwable e) {
                try {
                    // If onError itself throws, onFinally still runs once, and then the onError
                    // exception is rethrown so the inner catch reports it. The return skips the
                    // second onFinally below; if onFinally throws on that path, its exception is
                    // reported instead.
                    onError(e);
                } catch (Throwable errorException) {
                    // onError 失败时仍执行 onFinally，再上报异常
                    try {
                        onFinally();
                        throw errorException;
                    } catch (Throwable finallyException) {
                        ExceptionReporter.report(finallyException);
                        return;
                    }
                }
            }
            // Reached after runTask succeeds or after onError returns normally; together with the
            // path above, onFinally runs once in every case.
            try {
                onFinally();
            } catch (Throwable finallyException) {
                ExceptionReporter.report(finallyException);
            }
        }

        public abstract void runTask();

        public abstract void onError(Throwable e);

        public void onFinally() {

        }
    }

    public abstract static class UncaughtHandlerTask implements Runnable {


        private Thread.UncaughtExceptionHandler uncaughtHandler;

        public UncaughtHandlerTask() {
            try {
                // The default handler logs the trace in debug mode and forwards the thread and
                // throwable to CrashReporter.
                uncaughtHandler = new Thread.UncaughtExceptionHandler() {
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        try {
                            AuthLogger.logError("未知异常:" + stackTraceToString(throwable));
                            //上报
                            CrashReporter.getInstance().handleException(thread, throwable);
                        } catch (Throwable throwable2) {
                            ExceptionReporter.report(throwable2);
                        }

                    }
                };
            } catch (Throwable throwable) {
                ExceptionReporter.report(throwable);
            }

        }

        public UncaughtHandlerTask(final UMTokenResultListener tokenListener) {
            try {
                uncaughtHandler = new Thread.UncaughtExceptionHandler() {
                    public void uncaughtException(Thread thread, final Throwable e) {
                        try {

                            //上报
                            CrashReporter.getInstance().handleException(thread, e);
                            // The failure is delivered on the main thread; with a null listener
                            // the trace is only logged.
                            TaskRunner.postToMain(new SafeTask() {
                                @Override
                                public void runTask() {
                                    try {
                                        UMTokenResultListener tokenListener2 = tokenListener;
                                        if (tokenListener2 != null) {
                                            tokenListener2.onTokenFailed(toErrorJson(e));
                                        } else {
                                            AuthLogger.logError(stackTraceToString(e));
                                        }
                                    } catch (Throwable throwable) {
                                        ExceptionReporter.report(throwable);
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            });
                        } catch (Throwable throwable) {
                            ExceptionReporter.report(throwable);
                        }

                    }
                };
            } catch (Throwable throwable) {
                ExceptionReporter.report(throwable);
            }

        }

        public abstract void runTask();

        @Override
        public void run() {
            try {
                // The handler is set only for the duration of runTask and cleared afterwards,
                // since pool threads are reused by later tasks.
                Thread.currentThread().setUncaughtExceptionHandler(uncaughtHandler);
                runTask();
                Thread.currentThread().setUncaughtExceptionHandler(null);
            } catch (Throwable throwable) {
                Thread.currentThread().setUncaughtExceptionHandler(null);
                // Exceptions are caught here rather than left to end the thread, so the handler is
                // invoked directly; if the constructor failed to build it, the throwable goes
                // straight to ExceptionReporter.
                if (uncaughtHandler != null) {
                    uncaughtHandler.uncaughtException(Thread.currentThread(), throwable);
                } else {
                    ExceptionReporter.report(throwable);
                }
            }
        }
    }
}
