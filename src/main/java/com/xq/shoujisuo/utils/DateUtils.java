/*
 * Time helpers for strings in the patterns yyyy-MM-dd HH:mm:ss and yyyy-MM-dd. They convert a
 * string to epoch milliseconds, classify the session's start-to-end span as 1, 3 or 12 months, and
 * measure the absolute gap between two times. Each call builds its own SimpleDateFormat in the
 * default time zone. Parse failures are swallowed and yield 0, zeros or the current time instead
 * of an exception, even where a method declares one.
 */
package com.xq.shoujisuo.utils;

import android.text.TextUtils;

import app.data.bean.UserSession;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static long dateToStamp(String s) {

        // A null or empty string gives the current time instead of a parsed one.
        if (TextUtils.isEmpty(s))
            return System.currentTimeMillis();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            // An unparseable string gives 0, which callers can tell apart from the empty case,
            // since that gives the current time.
            return 0L;
        }

        return date.getTime();
    }
    /**
     * Classifies UserSession's end minus start. At least 30.4 days and under 91.2 gives 1, at
     * least 91.2 and under 365 gives 3, and anything else gives 12, including shorter or negative
     * spans.
     */
    public static int dataToMonth(){
        int dataInt;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startTime = new Date();
        Date endTime = new Date();
        // Dates not yet parsed keep the current time. A bad end time leaves both as now, so the
        // span is about zero and the result is 12.
        try {
            endTime = sdf.parse(UserSession.getInstance().getEndTime());
            startTime = sdf.parse(UserSession.getInstance().getStartTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long l=endTime.getTime()-startTime.getTime();
        // 2626560000L = 30.4天, 7879680000L = 91.2天, 31536000000L = 365天
        ///1个月
        if (l < 7879680000L  && l >= 2626560000L ){
            dataInt = 1;
        }else if (l < 31536000000L  && l >= 7879680000L ){
            dataInt = 3;
        }else {
            dataInt = 12;
        }
        return dataInt;
    }
    //计算天数
    public static long getDistanceDays(String startTime, String endTime) throws Exception {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date one;
        Date two;
        long days = 0;
        try {
            one = df.parse(startTime);
            two = df.parse(endTime);
            long time1 = one.getTime();
            long time2 = two.getTime();
            long diff;
            if (time1 < time2) {
                diff = time2 - time1;
            } else {
                diff = time1 - time2;
            }
            // Integer division truncates, so a 36-hour gap counts as 1 day. The order of the two
            // dates does not matter.
            days = diff / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }
    //传入 String 格式时间返回 天 时 分 秒
    public static String getDistanceTime(String str1, String str2) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date one;
        Date two;
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        try {
            one = df.parse(str1);
            two = df.parse(str2);
            long time1 = one.getTime();
            long time2 = two.getTime();
            long diff;
            if (time1 < time2) {
                diff = time2 - time1;
            } else {
                diff = time1 - time2;
            }
            // Each unit is the whole count of that unit minus what the larger units already hold.
            // For 90,061,000 ms this gives day 1, hour 25-24=1, minute 1501-1440-60=1 and second
            // 1.
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day + "天" + hour + "小时" + min + "分" + sec + "秒";
    }

    //传入 String 格式时间返回 天 时 分 秒
    public static long[] getDistanceTimes(String str1, String str2) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date one;
        Date two;
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;

        try {
            one = df.parse(str1);
            two = df.parse(str2);
            long time1 = one.getTime();
            long time2 = two.getTime();
            long diff;
            if (time1 < time2) {
                diff = time2 - time1;
            } else {
                diff = time1 - time2;
            }
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Same breakdown as getDistanceTime, returned as {day, hour, min, sec}; on a parse failure
        // every element is 0.
        return new long[]{day,hour,min,sec};
    }

}
