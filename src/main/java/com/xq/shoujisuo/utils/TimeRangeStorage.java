/*
 * Saves a map from weekday index to time ranges as one JSON string in CacheToolsUtil under
 * "theAllDayTimeRanges", with SerializableTimeRange as the Gson shape. Older data may sit in a
 * private SharedPreferences file. The constructor opens that file only while the
 * "timeRangesmigrate" flag is unset, and the first loadAllTimeRanges on such an instance copies
 * any old JSON over, deletes the old key and sets the flag. Later instances read only from
 * CacheToolsUtil.
 */
package com.xq.shoujisuo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 时间范围存储工具类
 * 旧版 CE SharedPreferences 中的数据在首次读取时迁移到 CacheToolsUtil
 */
public class TimeRangeStorage {
    private final Gson gson;

    // 分层存储配置
    private SharedPreferences cePreferences = null; // CE 实例，可能不可用
    /**
     * True only when the migration flag was unset and opening the old file did not throw.
     */
    private boolean ceAvailable = false; // CE 是否可用

    // 旧 CE 存储的文件名与 Key
    private static final String PREFS_NAME = "TimeRangePreferences"; // 旧 CE 文件名，兼容迁移
    private static final String KEY_TIME_RANGES = "week_time_ranges";

    public TimeRangeStorage(Context context) {

        // 初始化 CE 实例（可能不可用）
        // CE 在首次开机（未解锁）时会触发 Exception; 避免 APP 闪退, 增加判断条件。
        if (!CacheToolsUtil.getInstance().getBoolean("timeRangesmigrate", false)) {
            try {
              cePreferences =
                      context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
              ceAvailable = true;
          } catch (IllegalStateException e) {
              e.printStackTrace();
          }
        }

        // One Gson instance serves both saving and loading.
        gson = new Gson();
    }

    /**
     * 保存整个星期的时间范围配置
     * @param timeRangesMap 星期索引(0-6) -> 时间范围列表
     */
    public void saveAllTimeRanges(Map<Integer, List<TimeRange>> timeRangesMap) {

        //转换为可序列化的格式
        Map<Integer, List<SerializableTimeRange>> serializableMap = new HashMap<>();
        // Stores the whole map as one string, replacing what was saved before. A key whose list is
        // null would throw here.
        for (Map.Entry<Integer, List<TimeRange>> entry : timeRangesMap.entrySet()) {
            List<SerializableTimeRange> serializableList = new ArrayList<>();
            for (TimeRange range : entry.getValue()) {
                serializableList.add(new SerializableTimeRange(range));
            }
            serializableMap.put(entry.getKey(), serializableList);
        }

        // Gson writes the Integer keys as JSON strings, such as {"0":[...]}; the TypeToken in
        // loadAllTimeRanges turns them back into Integers.
        String json = gson.toJson(serializableMap);

        CacheToolsUtil.getInstance().putString("theAllDayTimeRanges", json);
    }

    /**
     * 加载整个星期的时间范围配置
     * @return 星期索引(0-6) -> 时间范围列表
     */
    public Map<Integer, List<TimeRange>> loadAllTimeRanges() {
        //检查是否有需要迁移的旧数据（低版本数据迁移）
        String json = null;
        // Migration path. Old JSON, if present, is copied to the new key and then removed from the
        // old file. If there is none, the new store is read instead.
        if (ceAvailable && cePreferences != null) {
          try {
            json = cePreferences.getString(KEY_TIME_RANGES, null);
            if (json != null) {
              CacheToolsUtil.getInstance().putString("theAllDayTimeRanges", json);
              cePreferences.edit().remove(KEY_TIME_RANGES).apply();
            } else {
              json = CacheToolsUtil.getInstance().getString("theAllDayTimeRanges", null);
            }
          } catch (Exception e) {
              e.printStackTrace();
          }
          // Set even when reading the old file threw. In that case json stays null, load returns
          // an empty week, and later instances never try the old file again.
          CacheToolsUtil.getInstance().putBoolean("timeRangesmigrate", true);
        } else {
          json = CacheToolsUtil.getInstance().getString("theAllDayTimeRanges", null);
        }

        // Nothing stored: returns keys 0 to 6, each with an empty list. A stored map is returned
        // as saved and is not padded to seven days.
        if (json == null) {
            return createEmptyTimeRangesMap();
        }

        Type type = new TypeToken<Map<Integer, List<SerializableTimeRange>>>() {}.getType();

        // Malformed JSON makes Gson throw here, and the exception is not caught.
        Map<Integer, List<SerializableTimeRange>> serializableMap = gson.fromJson(json, type);

        Map<Integer, List<TimeRange>> resultMap = new HashMap<>();
        for (Map.Entry<Integer, List<SerializableTimeRange>> entry : serializableMap.entrySet()) {
            List<TimeRange> timeRanges = new ArrayList<>();
            for (SerializableTimeRange serializable : entry.getValue()) {
                timeRanges.add(serializable.toTimeRange());
            }
            resultMap.put(entry.getKey(), timeRanges);
        }

        return resultMap;
    }

    /**
     * 清除所有时间范围配置（如需要重置）
     */
    public void clearAll() {
        // Writes null under the same key that saveAllTimeRanges uses; the old file and the
        // migration flag are left as they are.
        CacheToolsUtil.getInstance().putString("theAllDayTimeRanges", null);
    }

  private Map<Integer, List<TimeRange>> createEmptyTimeRangesMap() {
    Map<Integer, List<TimeRange>> timeRangesMap = new HashMap<>();
    for (int i = 0; i < 7; i++) {
      timeRangesMap.put(i, new ArrayList<>());
    }
    return timeRangesMap;
  }

  /**
     * 可序列化的时间范围（用于 JSON 存储）
     */
    public static class SerializableTimeRange {
        /**
         * Gson uses these field names as JSON property names, so renaming them would stop saved
         * data from loading.
         */
        private int startHour;
        private int startMinute;
        private int endHour;
        private int endMinute;

        public SerializableTimeRange(TimeRange timeRange) {
            this.startHour = timeRange.getStartHour();
            this.startMinute = timeRange.getStartMinute();
            this.endHour = timeRange.getEndHour();
            this.endMinute = timeRange.getEndMinute();
        }

        /**
         * Gson fills the fields when reading; this turns them back into a TimeRange that can be
         * changed.
         */
        public TimeRange toTimeRange() {
            return new TimeRange(startHour, startMinute, endHour, endMinute);
        }
    }
}
