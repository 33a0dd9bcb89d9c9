/*
 * Keeps one process-wide schedule of time ranges per weekday in memory and writes it through to
 * persistent storage. The singleton is built on the first getInstance call, and its constructor
 * loads every saved weekday list into the in-memory TimeRangeManager before returning. Mutators
 * change the in-memory state first, then save the whole map, so each save is a full snapshot
 * rather than a delta. clearAll clears both sides directly instead. Readers take data straight
 * from the in-memory manager and never touch storage.
 */
package com.xq.shoujisuo.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shared access point for app time ranges, kept in sync with persistent storage.
 */
public class AppTimeRangeManager {

    private static AppTimeRangeManager instance;

    private final TimeRangeManager timeRangeManager;
    private final TimeRangeStorage timeRangeStorage;

    private AppTimeRangeManager(Context context) {
        this.timeRangeManager = new TimeRangeManager();
        this.timeRangeStorage = new TimeRangeStorage(context);
        loadFromStorage();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. Storing the application
     * context keeps the singleton from holding an Activity, and later calls ignore their context
     * argument.
     */
    public static synchronized AppTimeRangeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppTimeRangeManager(context.getApplicationContext());
        }
        return instance;
    }

    private void loadFromStorage() {
        Map<Integer, List<TimeRange>> savedRanges = timeRangeStorage.loadAllTimeRanges();
        for (Map.Entry<Integer, List<TimeRange>> entry : savedRanges.entrySet()) {
            timeRangeManager.addTimeRanges(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Writes the map returned by getAllTimeRanges in one call; every mutator except clearAll ends
     * here.
     */
    private void saveToStorage() {
        Map<Integer, List<TimeRange>> allRanges = timeRangeManager.getAllTimeRanges();
        timeRangeStorage.saveAllTimeRanges(allRanges);
    }

    public void addTimeRange(int weekDay, TimeRange timeRange) {
        timeRangeManager.addTimeRange(weekDay, timeRange);
        saveToStorage();
    }

    public void addTimeRanges(int weekDay, List<TimeRange> ranges) {
        timeRangeManager.addTimeRanges(weekDay, ranges);
        saveToStorage();
    }

    public void clearAll() {
        timeRangeManager.clearAll();
        timeRangeStorage.clearAll();
    }

    public void clearTimeRanges(int weekDay) {
        timeRangeManager.clearTimeRanges(weekDay);
        saveToStorage();
    }

    /**
     * Saves only when the manager reports a removal, so a failed delete costs no storage write.
     */
    public boolean deleteTimeRange(int weekDay, int position) {
        boolean deleted = timeRangeManager.deleteTimeRange(weekDay, position);
        if (deleted) {
            saveToStorage();
        }
        return deleted;
    }

    public int deleteTimeRanges(int weekDay, List<Integer> positions) {
        // Weekdays outside 0 to 6 return 0 before any list is touched.
        if (weekDay < 0 || weekDay > 6) {
            return 0;
        }

        // Delete from highest index to lowest to avoid reindexing surprises.
        List<Integer> sorted = new ArrayList<>(positions);
        // Example: positions [0, 2] on [A, B, C] sort to [2, 0], removing C and then A, which
        // leaves [B]. In ascending order A would go first, and index 2 would then be past the end
        // of [B, C] and skipped.
        sorted.sort(Collections.reverseOrder());

        List<TimeRange> ranges = timeRangeManager.getTimeRanges(weekDay);
        int removed = 0;
        for (int idx : sorted) {
            if (idx >= 0 && idx < ranges.size()) {
                // idx is an int here, so this calls List.remove(int) by index, not removal of an
                // equal Integer. Out-of-range indexes are skipped and not counted.
                ranges.remove(idx);
                removed++;
            }
        }

        if (removed > 0) {
            saveToStorage();
        }
        return removed;
    }

    public Map<Integer, List<TimeRange>> getAllTimeRanges() {
        return timeRangeManager.getAllTimeRanges();
    }

    public TimeRangeManager getTimeRangeManager() {
        return timeRangeManager;
    }

    public List<TimeRange> getTimeRanges(int weekDay) {
        return timeRangeManager.getTimeRanges(weekDay);
    }

    /**
     * True for an empty map as well as for a map whose lists are all empty.
     */
    public boolean isEmptyAllTimeRange() {
        Map<Integer, List<TimeRange>> all = timeRangeManager.getAllTimeRanges();
        for (Map.Entry<Integer, List<TimeRange>> entry : all.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmptyTimeRange(int weekDay) {
        return timeRangeManager.getTimeRanges(weekDay).isEmpty();
    }

    /**
     * Removes the TimeRange at {@code position} and adds the given one.
     */
    public void upDataTimeRange(int weekDay, int position, TimeRange timeRange) {
        // The delete result is ignored: the new range is added and saved even if nothing was
        // removed. Its place in the list is set by TimeRangeManager.addTimeRange, not by position.
        deleteTimeRange(weekDay, position);
        timeRangeManager.addTimeRange(weekDay, timeRange);
        saveToStorage();
    }

    /**
     * Overload that removes by value rather than by index; storage is again written only on
     * success.
     */
    public boolean deleteTimeRange(int weekDay, TimeRange timeRange) {
        boolean deleted = timeRangeManager.deleteTimeRange(weekDay, timeRange);
        if (deleted) {
            saveToStorage();
        }
        return deleted;
    }
}
