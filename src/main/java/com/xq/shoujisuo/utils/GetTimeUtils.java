/*
 * Decides whether today, taken as the weekday in the GMT+8 time zone, is one of the allowed day
 * labels passed in.
 */
package com.xq.shoujisuo.utils;

import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class GetTimeUtils {


    public static boolean checkLimitPeriod(String[] timePeriod) {

        //获取当前时间
        Calendar scalendar = Calendar.getInstance();
        scalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar numbers the days from 1 for Sunday to 7 for Saturday, so 1 maps to 周日 and 2
        // maps to 周一.
        String getTime = String.valueOf(scalendar.get(Calendar.DAY_OF_WEEK));
        String weekToWeek = getTime;
        if ("1".equals(getTime)) {
            weekToWeek = "周日";
        } else if ("2".equals(getTime)) {
            weekToWeek = "周一";
        } else if ("3".equals(getTime)) {
            weekToWeek = "周二";
        } else if ("4".equals(getTime)) {
            weekToWeek = "周三";
        } else if ("5".equals(getTime)) {
            weekToWeek = "周四";
        } else if ("6".equals(getTime)) {
            weekToWeek = "周五";
        } else if ("7".equals(getTime)) {
            weekToWeek = "周六";
        }
        Log.i("GetTimeUtils"," 今日是"+weekToWeek);

        for (String times : timePeriod) {
            Log.i("GetTimeUtils可用时间段"," "+times);
            // Entries must equal the label exactly, such as 周三. An empty array returns false and a
            // null entry throws.
            if (times.equals(weekToWeek)) {
                return true;
            }
        }
        return false;
    }
}
