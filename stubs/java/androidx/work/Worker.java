// Stand-in for androidx.work's Worker (WorkManager can't be had here): a job holding the app context, run through doWork().
package androidx.work;

import android.content.Context;

public abstract class Worker {

    private final Context context;

    public Worker(Context context, WorkerParameters params) {
        this.context = context.getApplicationContext();
    }

    public final Context getApplicationContext() {
        return context;
    }

    public abstract Result doWork();

    /** How a run of {@link #doWork()} ended. */
    public static final class Result {

        private static final Result SUCCESS = new Result();
        private static final Result FAILURE = new Result();

        private Result() {}

        public static Result success() {
            return SUCCESS;
        }

        public static Result failure() {
            return FAILURE;
        }
    }
}
