/*
 * Runs an action once on a Handler's looper after a delay, unless it is cancelled first. schedule
 * posts a wrapper task, and cancel removes it. Both the wrapper and cancel take the instance lock,
 * so checking the cancelled flag, setting the fired flag and running the action cannot interleave
 * with cancelling. cancelIfPending uses the fired flag to say whether the cancel came in time.
 * Caught exceptions go to ExceptionReporter instead of being thrown.
 */
package app.monitor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public class DelayedTask {
    private Runnable action;
    private long delayMillis;
    /**
     * Set by cancel and never reset. The posted task reads it before running the action.
     */
    private volatile boolean cancelled;
    private Handler handler;
    /**
     * Set true just before the action runs, so hasFired stays true even if the action throws.
     */
    private AtomicBoolean firedFlag;
    private Runnable timeoutTask;

    /**
     * Without a looper argument, the action runs on the main thread.
     */
    public DelayedTask(long delayMillis, Runnable action) {
        this(delayMillis, action, Looper.getMainLooper());
    }

    public DelayedTask(long delayMillis, Runnable action, Looper looper) {
        try {
            this.firedFlag = new AtomicBoolean(false);
            this.cancelled = false;
            this.delayMillis = delayMillis;
            this.action = action;
            this.handler = new Handler(looper);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }

    /**
     * The anonymous task in schedule uses these accessors to read the outer fields. A null task is
     * caught and gives false or null.
     */
    public static boolean isCancelled(DelayedTask task) {
        try {
            return task.cancelled;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
            return false;
        }
    }

    public static AtomicBoolean getFiredFlag(DelayedTask task) {
        try {
            return task.firedFlag;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
            return null;
        }
    }

    public static Runnable getAction(DelayedTask task) {
        try {
            return task.action;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
            return null;
        }
    }

    public void schedule() {
        try {
            // A delay of zero or less, or an action already cleared by cancel, posts nothing, so
            // the action never fires.
            if (action != null && delayMillis > 0L) {
                // Runs the action once after the delay unless cancelled before
                Runnable task = timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This is the same lock as cancel, so the action either runs fully
                            // before a cancel or is skipped.
                            synchronized (DelayedTask.this) {
                                if (!isCancelled(DelayedTask.this)) {
                                    getFiredFlag(DelayedTask.this).set(true);
                                    getAction(DelayedTask.this).run();
                                }

                                return;
                            }
                        } catch (Throwable throwable) {
                            ExceptionReporter.report(throwable);
                        }
                    }
                };
                // Only the last posted task is kept in timeoutTask. An earlier one still checks
                // the cancelled flag.
                handler.postDelayed(task, delayMillis);
            }
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }

    public synchronized void cancel() {
        try {
            cancelled = true;
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }

            // Clearing these makes a later schedule post nothing.
            action = null;
            timeoutTask = null;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

    }

    public boolean hasFired() {
        try {
            return firedFlag.get();
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
            return false;
        }
    }

    /**
     * Returns true if the action had not started. For example, a call before the delay ends gives
     * true and a call after firing gives false. cancel runs in both cases on the same reentrant
     * lock.
     */
    public synchronized boolean cancelIfPending() {
        try {
            boolean fired = hasFired();
            cancel();
            return !fired;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
            return false;
        }
    }
}
