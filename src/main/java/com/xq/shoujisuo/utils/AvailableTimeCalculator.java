/*
 * Caps a requested duration by the time left until the end of a daily HH:mm-HH:mm period, measured
 * against the device clock. getAvailableTime converts the input to seconds, computes the seconds
 * from now to the period's end, takes the smaller value and returns it as hours, minutes and
 * seconds. Any exception along the way makes it return the input array unchanged. formatSplit
 * renders such arrays for display, and main prints three sample runs.
 */
package com.xq.shoujisuo.utils;

import java.text.ParseException;
import java.util.Calendar;

public class AvailableTimeCalculator {

    /**
     * 获取最终可用时间（返回split格式） 实际可用时间 = Min(输入时间, 距离时间段结束时间)
     *
     * @param splitTime  输入的split格式时间 [分钟] 或 [分钟, 秒]
     * @param timePeriod 时间段字符串，如 "12:00-14:30"
     * @return 返回 [A小时, B分钟, C秒] 的split格式时间
     */
    public static String[] getAvailableTime(String[] splitTime, String timePeriod) {
        // Example: input {"30","0"} is 1800 s. For "12:00-14:30" at 14:20:18, the end is 52200 s
        // and now is 51618 s, leaving 582 s. The minimum is 582, returned as {"0","9","42"}.
        try {
            // 1. 将split格式转换为秒数
            int inputSeconds = convertSplitToSeconds(splitTime);

            // 2. 计算距离时间段结束的秒数
            int remainingSeconds = getRemainingSecondsInPeriod(timePeriod);

            // 3. 取较小值
            int availableSeconds = Math.min(inputSeconds, remainingSeconds);

            // 4. 将秒数转换回[小时, 分钟, 秒]格式
            return convertSecondsToSplit(availableSeconds);

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the caller gets the input's one- or two-element shape, not the
            // three-element shape of a normal result.
            return splitTime; // 如果出错，返回原时间
        }
    }

    /**
     * 计算距离时间段结束的剩余秒数
     */
    private static int getRemainingSecondsInPeriod(String timePeriod) throws ParseException {
        // The split on "-" must yield exactly two parts; "12:00" or "1-2-3" throws
        // IllegalArgumentException, which getAvailableTime catches.
        String[] times = timePeriod.split("-");
        if (times.length != 2) {
            throw new IllegalArgumentException("时间段格式错误，应为：HH:mm-HH:mm");
        }

        String startTimeStr = times[0];
        String endTimeStr = times[1];

        // 获取当前时间（只取时分秒）
        Calendar now = Calendar.getInstance();
        int currentHour = now.get(Calendar.HOUR_OF_DAY);
        int currentMinute = now.get(Calendar.MINUTE);
        int currentSecond = now.get(Calendar.SECOND);

        // 解析结束时间
        String[] endTimeParts = endTimeStr.split(":");
        // An end part without a colon gives a one-element array, so reading index 1 throws, and
        // the caller catches it.
        int endHour = Integer.parseInt(endTimeParts[0]);
        int endMinute = Integer.parseInt(endTimeParts[1]);

        // 计算总秒数
        int currentTotalSeconds = currentHour * 3600 + currentMinute * 60 + currentSecond;
        // Counted from midnight with seconds fixed at 0, so 14:30 is 52200.
        int endTotalSeconds = endHour * 3600 + endMinute * 60;

        // Clamped at 0, so once the end has passed (for example, 10:00 checked at 11:00) the
        // remaining time is 0 rather than negative.
        return Math.max(endTotalSeconds - currentTotalSeconds, 0);
    }

    /**
     * 将split格式时间转换为秒数 splitTime: [分钟] 或 [分钟, 秒]，其他长度返回 0
     */
    private static int convertSplitToSeconds(String[] splitTime) {
        // Null or empty input counts as 0 seconds, which makes the final result {"0"}.
        if (splitTime == null || splitTime.length == 0) {
            return 0;
        }

        // A single element is read as minutes: {"5"} gives 300.
        if (splitTime.length == 1) {
            // [分钟]
            return Integer.parseInt(splitTime[0]) * 60;
        } else if (splitTime.length == 2) {
            // [分钟, 秒]
            int minutes = Integer.parseInt(splitTime[0]);
            int seconds = Integer.parseInt(splitTime[1]);
            return minutes * 60 + seconds;
        }

        // Three or more elements give 0, so the capped result becomes {"0"}.
        return 0;
    }

    /**
     * 将秒数转换回split格式 seconds: 总秒数
     * <p>
     * 返回: [小时, 分钟, 秒] 格式数组
     */
    private static String[] convertSecondsToSplit(int seconds) {
        // Zero or negative totals return the single-element {"0"} rather than {"0","0","0"}.
        if (seconds <= 0) {
            return new String[]{"0"};
        }

        // 计算小时、分钟、秒
        int hours = seconds / 3600;
        // Example: 3725 s gives 3725 / 3600 = 1 hour, (3725 % 3600) / 60 = 2 minutes and 3725 % 60
        // = 5 seconds, so {"1","2","5"}.
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;

        return new String[]{String.valueOf(hours), String.valueOf(minutes), String.valueOf(secs)};
    }

    /**
     * 格式化显示split数组（辅助方法）
     */
    public static String formatSplit(String[] splitTime) {
        // Labels depend on array length. One element is shown as seconds, two as minutes and
        // seconds, and three or more as hours, minutes and seconds from the first three items, so
        // {"0"} prints as 0秒.
        if (splitTime == null || splitTime.length == 0) {
            return "0秒";
        }

        if (splitTime.length == 1) {
            return splitTime[0] + "秒";
        } else if (splitTime.length == 2) {
            return splitTime[0] + "分" + splitTime[1] + "秒";
        } else {
            return splitTime[0] + "小时" + splitTime[1] + "分" + splitTime[2] + "秒";
        }
    }

    // 测试
    public static void main(String[] args) {
        // 测试用例1
        String[] originalTime = {"30", "0"}; // 30分0秒
        String timePeriod = "12:00-14:30";

        System.out.println("测试1:");
        System.out.println("原始时间: " + formatSplit(originalTime));
        System.out.println("时间段: " + timePeriod);
        // These two lines are fixed text. result1 comes from the device clock, so it shows 9分42秒
        // only when the program runs at 14:20:18.
        System.out.println("\n假设当前时间为14:20:18");
        System.out.println("距离结束还有: 9分42秒");

        String[] result1 = getAvailableTime(originalTime, timePeriod);
        System.out.println("实际可用时间: " + formatSplit(result1));

        // 测试用例2
        System.out.println("\n\n测试2:");
        String[] originalTime2 = {"10", "0"}; // 10分0秒
        String timePeriod2 = "09:00-10:00";

        String[] result2 = getAvailableTime(originalTime2, timePeriod2);
        System.out.println("原始时间: " + formatSplit(originalTime2));
        System.out.println("时间段: " + timePeriod2);
        System.out.println("实际可用时间: " + formatSplit(result2));

        // 测试用例3
        System.out.println("\n\n测试3:");
        String[] originalTime3 = {"5", "0"}; // 5分0秒
        String timePeriod3 = "12:00-15:00";

        String[] result3 = getAvailableTime(originalTime3, timePeriod3);
        System.out.println("原始时间: " + formatSplit(originalTime3));
        System.out.println("时间段: " + timePeriod3);
        System.out.println("实际可用时间: " + formatSplit(result3));
    }
}
