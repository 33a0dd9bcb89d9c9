/*
 * Snapshot of a countdown split into hours, minutes and seconds plus a running flag; fields are
 * set once in the constructor and only read afterwards.
 */
package app.bean;

public class CountdownBean {
    private long hour;
    private long min;
    private long second;
    private boolean isRunning;

    /**
     * No range is checked, so minutes or seconds above 59 are kept as passed.
     */
    public CountdownBean(long hour, long min, long second, boolean isRunning) {
        this.hour = hour;
        this.min = min;
        this.second = second;
        this.isRunning = isRunning;
    }

    public long getHour() {
        return hour;
    }

    public long getMin() {
        return min;
    }

    public long getSecond() {
        return second;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
