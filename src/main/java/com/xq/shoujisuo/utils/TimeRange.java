/*
 * Holds a span of time of day as start and end hour and minute, built from numbers or from an
 * "HH:MM-HH:MM" string. Comparisons and merging work on minutes since midnight. Instances sort by
 * start time, which fits with canMergeWith and mergeWith, since mergeWith grows this instance in
 * place.
 */
package com.xq.shoujisuo.utils;

import androidx.annotation.NonNull;

/**
 * 时间范围类，表示一个具体的时间段
 */
public class TimeRange implements Comparable<TimeRange> {
    /**
     * Not final, because mergeWith rewrites all four fields.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public TimeRange(int startHour, int startMinute, int endHour, int endMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    /**
     * 从字符串解析时间范围
     * @param timeString 格式为 "HH:MM-HH:MM"
     */
    public TimeRange(String timeString) {
        // If the string does not split into exactly two parts, every field stays 0. A missing
        // colon or a non-numeric part throws. Example: "08:30-10:00" gives 8, 30, 10, 0.
        String[] parts = timeString.split("-");
        if (parts.length == 2) {
            String[] start = parts[0].split(":");
            String[] end = parts[1].split(":");
            this.startHour = Integer.parseInt(start[0]);
            this.startMinute = Integer.parseInt(start[1]);
            this.endHour = Integer.parseInt(end[0]);
            this.endMinute = Integer.parseInt(end[1]);
        }
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    /**
     * 获取开始时间的总分钟数
     */
    public int getStartTotalMinutes() {
        // Example: 08:30 gives 8*60+30 = 510.
        return startHour * 60 + startMinute;
    }

    /**
     * 获取结束时间的总分钟数
     */
    public int getEndTotalMinutes() {
        return endHour * 60 + endMinute;
    }

    /**
     * 判断两个时间范围是否可以合并（接壤或重叠）
     * @param other 另一个时间范围
     * @return true如果可以合并，false否则
     */
    public boolean canMergeWith(TimeRange other) {
        // 接壤：一个的结束时间等于另一个的开始时间
        // 重叠：两个时间段有交集
        return (this.getEndTotalMinutes() >= other.getStartTotalMinutes()) &&
               (this.getStartTotalMinutes() <= other.getEndTotalMinutes());
    }

    /**
     * 合并两个时间范围
     * @param other 另一个时间范围
     */
    public void mergeWith(TimeRange other) {
        // Keeps the smaller start and the larger end. Example: 08:00-09:00 merged with 08:30-10:00
        // gives 480..600, which is 08:00-10:00. It does not call canMergeWith, so two separate
        // ranges become one that also covers the gap between them.
        int start1 = this.getStartTotalMinutes();
        int end1 = this.getEndTotalMinutes();
        int start2 = other.getStartTotalMinutes();
        int end2 = other.getEndTotalMinutes();

        this.startHour = Math.min(start1, start2) / 60;
        this.startMinute = Math.min(start1, start2) % 60;
        this.endHour = Math.max(end1, end2) / 60;
        this.endMinute = Math.max(end1, end2) % 60;
    }

    @NonNull
    @Override
    public String toString() {
        // Joins the two times with " ~ ", not the "-" the string constructor splits on, so this
        // output cannot be parsed back directly.
        return String.format("%02d:%02d ~ %02d:%02d",
            startHour, startMinute, endHour, endMinute);
    }

    @Override
    public int compareTo(TimeRange other) {
        // Orders by start only; two ranges with the same start compare equal whatever their ends.
        return Integer.compare(this.getStartTotalMinutes(), other.getStartTotalMinutes());
    }
}
