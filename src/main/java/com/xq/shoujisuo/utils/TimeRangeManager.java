package com.xq.shoujisuo.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计划时间管理器
 * 按星期（0-6）分别保存时间段
 * 可以通过这个类来统计每天的时间总计
 */
public class TimeRangeManager {
    // 存储每周的时间段列表
    private Map<Integer, List<TimeRange>> weekTimeRanges = new HashMap<>();

    /**
     * Every day 0 to 6 gets a list here, so later get() calls with a checked index never return
     * null.
     */
    public TimeRangeManager() {
        // 初始化每周7天的空时间段列表
        for (int i = 0; i < 7; i++) {
            weekTimeRanges.put(i, new ArrayList<>());
        }
    }

    /**
     * 合并重叠的时间段
     *
     * @param ranges 时间段列表
     */
    private void mergeTimeRanges(List<TimeRange> ranges) {
        // Empty and single-entry lists are already merged.
        if (ranges.size() <= 1) return;

        // 创建新的合并后的列表
        List<TimeRange> mergedRanges = new ArrayList<>();
        // The caller must sort first. Only neighbours are compared, so an unsorted list would
        // leave overlapping ranges apart.
        TimeRange current = ranges.get(0);

        for (int i = 1; i < ranges.size(); i++) {
            TimeRange next = ranges.get(i);
            if (current.canMergeWith(next)) {
                // next is dropped and only current is kept, so the merged result is whatever
                // mergeWith leaves in current. It is merged as a copy, because the caller's
                // objects may stand in another day's list too.
                current = new TimeRange(current.getStartHour(), current.getStartMinute(), current.getEndHour(), current.getEndMinute());
                current.mergeWith(next);
            } else {
                mergedRanges.add(current);
                current = next;
            }
        }

        // 添加最后一个时间段
        mergedRanges.add(current);

        // 清空原列表并添加合并后的结果
        ranges.clear();
        ranges.addAll(mergedRanges);
    }

    /**
     * 添加时间段到指定星期
     *
     * @param weekDayIndex 星期索引 (0-6)
     * @param timeRange    要添加的时间段
     */
    public void addTimeRange(int weekDayIndex, TimeRange timeRange) {
        if (weekDayIndex < 0 || weekDayIndex > 6) {
            throw new IllegalArgumentException("星期索引必须在0-6之间");
        }

        List<TimeRange> ranges = weekTimeRanges.get(weekDayIndex);
        ranges.add(timeRange);

        // 排序并合并重叠时间段
        Collections.sort(ranges);
        // Sorting must come before merging, because mergeTimeRanges only checks adjacent entries.
        mergeTimeRanges(ranges);
    }

    /**
     * 添加多个时间段到指定星期
     *
     * @param weekDayIndex 星期索引 (0-6)
     * @param timeRanges   要添加的时间段列表
     */
    public void addTimeRanges(int weekDayIndex, List<TimeRange> timeRanges) {
        if (weekDayIndex < 0 || weekDayIndex > 6) {
            throw new IllegalArgumentException("星期索引必须在0-6之间");
        }

        List<TimeRange> ranges = weekTimeRanges.get(weekDayIndex);
        ranges.addAll(timeRanges);

        // 排序并合并重叠时间段
        Collections.sort(ranges);
        // Each call re-sorts and re-merges the whole day, so the added ranges can also merge with
        // ranges already stored.
        mergeTimeRanges(ranges);
    }

    /**
     * 清除所有时间段
     */
    public void clearAll() {
        for (int i = 0; i < 7; i++) {
            weekTimeRanges.get(i).clear();
        }
    }

    /**
     * 清除指定星期的时间段
     *
     * @param weekDayIndex 星期索引 (0-6)
     */
    public void clearTimeRanges(int weekDayIndex) {
        if (weekDayIndex < 0 || weekDayIndex > 6) {
            throw new IllegalArgumentException("星期索引必须在0-6之间");
        }
        weekTimeRanges.get(weekDayIndex).clear();
    }

    /**
     * 检查指定时间点是否在任何时间段内
     *
     * @param weekDayIndex 星期索引 (0-6)
     * @param hour         小时 (0-23)
     * @param minute       分钟 (0-59)
     * @return 如果在任何时间段内返回true，否则返回false
     */
    public boolean containsTime(int weekDayIndex, int hour, int minute) {
        // An index outside 0 to 6 throws here rather than returning false.
        List<TimeRange> ranges = getTimeRanges(weekDayIndex);
        // The time is compared in minutes since midnight, for example 13:05 gives 785. Both start
        // and end count as inside.
        int totalMinutes = hour * 60 + minute;

        for (TimeRange range : ranges) {
            if (totalMinutes >= range.getStartTotalMinutes() &&
                    totalMinutes <= range.getEndTotalMinutes()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除指定星期中所有匹配的时间段
     *
     * @param weekDayIndex 星期索引 (0-6)
     * @param timeRange    要删除的时间段
     * @return 被删除的时间段数量
     */
    public int deleteAllTimeRanges(int weekDayIndex, TimeRange timeRange) {
        // Unlike the add methods, an invalid day returns 0 here instead of throwing.
        if (weekDayIndex < 0 || weekDayIndex > 6) {
            return 0;
        }

        List<TimeRange> ranges = weekTimeRanges.get(weekDayIndex);
        int originalSize = ranges.size();

        ranges.removeIf(range -> range.equals(timeRange));

        return originalSize - ranges.size();
    }

    /**
     * 删除指定星期的指定时间段
     *
     * @param weekDayIndex 星期索引 (0-6)
     * @param rangeIndex   要删除的时间段索引
     * @return 是否删除成功
     */
    public boolean deleteTimeRange(int weekDayIndex, int rangeIndex) {
        if (weekDayIndex < 0 || weekDayIndex > 6) {
            return false;
        }

        List<TimeRange> ranges = weekTimeRanges.get(weekDayIndex);
        if (rangeIndex >= 0 && rangeIndex < ranges.size()) {
            // The int overload removes by position, counted in the sorted and merged order. It is
            // not remove(Object).
            ranges.remove(rangeIndex);
            return true;
        }
        return false;
    }

    /**
     * 获取指定星期的时间段列表 (返回副本)
     *
     * @param weekDayIndex 星期索引 (0-6)
     * @return 时间段列表副本
     */
    public List<TimeRange> getTimeRanges(int weekDayIndex) {
        if (weekDayIndex < 0 || weekDayIndex > 6) {
            throw new IllegalArgumentException("星期索引必须在0-6之间");
        }
        // This is a new list, but it holds the same TimeRange objects, so changing an element
        // changes the stored one.
        return new ArrayList<>(weekTimeRanges.get(weekDayIndex));
    }

    /**
     * 获取所有星期的时间段列表 (返回副本)
     *
     * @return 所有时间段列表的副本
     */
    public Map<Integer, List<TimeRange>> getAllTimeRanges() {
        Map<Integer, List<TimeRange>> result = new HashMap<>();
        for (int i = 0; i < 7; i++) {
            result.put(i, new ArrayList<>(weekTimeRanges.get(i)));
        }
        return result;
    }

    /**
     * 获取指定星期的时间段字符串列表
     *
     * @param weekDayIndex 星期索引 (0-6)
     * @return 时间段字符串列表
     */
    public List<String> getTimeRangeStrings(int weekDayIndex) {
        List<String> result = new ArrayList<>();
        List<TimeRange> ranges = getTimeRanges(weekDayIndex);
        for (TimeRange range : ranges) {
            result.add(range.toString());
        }
        return result;
    }

    /**
     * 获取某天的总时间
     *
     * @param weekDayIndex 星期索引 (0-6)
     * @return 总时间字符串
     */
    public String getTimeRangeTotal(int weekDayIndex) {
        int totalTime = 0;
        if (weekTimeRanges.get(weekDayIndex).size() != 0) {
            for (TimeRange timeRange : weekTimeRanges.get(weekDayIndex)) {
                // Lists are kept merged by the add methods, so overlapping minutes are not counted
                // twice.
                totalTime += timeRange.getEndTotalMinutes() - timeRange.getStartTotalMinutes();
            }
        }
        // 90 minutes gives "1小时30分钟", 45 gives "45分钟" and an empty day gives "0分钟".
        return (totalTime / 60 > 0 ? totalTime / 60 + "小时" : "") + totalTime % 60 + "分钟";
    }

    /**
     * 删除指定星期的特定时间段 (TimeRange对象)
     *
     * @param weekDayIndex 星期索引 (0-6)
     * @param timeRange    要删除的时间段
     * @return 是否删除成功
     */
    public boolean deleteTimeRange(int weekDayIndex, TimeRange timeRange) {
        if (weekDayIndex >= 0 && weekDayIndex <= 6) {
            // remove(Object) uses equals and removes only the first match. It returns false if
            // nothing matched.
            return weekTimeRanges.get(weekDayIndex).remove(timeRange);
        }
        return false;
    }
}
