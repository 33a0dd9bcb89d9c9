/*
 * Defines monitor settings: five level constants, an interval check over start and end times,
 * debug and upload switches, error reporting and a log uploader.
 */
package app.monitor;

public interface MonitorCallback {
    int LEVEL_ONE = 0x1;
    int LEVEL_TWO = 0x2;
    int LEVEL_THREE = 0x3;
    int LEVEL_FOUR = 0x4;
    int LEVEL_FIVE = 0x5;

    boolean checkInterval(long startTime, long endTime, int source);

    void setDebugEnabled(boolean debug);
    void setUploadEnabled(boolean uploadEnabled);

    void onError(String error);

    void setLogUploader(LogUploader logUploader);
}
