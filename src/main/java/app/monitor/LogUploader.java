/*
 * Uploads a log or monitor file by its path and returns a boolean.
 */
package app.monitor;

public interface LogUploader {
    boolean uploadLog(String logPath);

    boolean uploadMonitor(String monitorPath);
}
