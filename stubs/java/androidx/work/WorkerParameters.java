// Stand-in for androidx.work's WorkerParameters (WorkManager can't be had here): a worker's run settings; none are read.
package androidx.work;

public final class WorkerParameters {
}
