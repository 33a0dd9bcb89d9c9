/*
 * Formats an epoch-millisecond timestamp as a date and time string with Chinese year, month and
 * day markers in the default time zone, falling back to the plain number when formatting fails.
 */
package app.network.diag;

import app.monitor.ExceptionReporter;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 时间格式化
 */
public class DateFormatter {

    /**
     * 整数格式的正则
     */
    private static Pattern integerPattern = Pattern.compile("^[-\\+]?[\\d]*$");

    public static String formatTime(long ms) {
        try {
            String format = "yyyy年MM月dd日 HH:mm:ss";
            try {
                // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe,
                // out of shared state.
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                java.util.Date date = new java.util.Date(ms);
                return sdf.format(date);
            } catch (Exception e) {
                return String.valueOf(ms);
            }
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }
}
