/*
 * Immutable snapshot of a countdown: three time fields plus a running flag, fixed at construction
 * and exposed through getters only.
 */
package app.bean;

public class CountdownTime {
    private long hour;//总共多少小时
    private long min;//总共多少分钟
    private long second;//总共多少秒
    private boolean isRunning;


    /**
     * Values are stored unchecked, so 90 seconds stays 90 and is not carried into minutes.
     */
    public CountdownTime(long hour, long min, long second, boolean isRunning) {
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
