/*
 * Translates the media stream volume between the device's own step scale and a 0 to 100 percentage
 * through the system AudioManager. Reading divides the current step by the maximum and rounds to a
 * whole percent; writing clamps the percent, rounds it to the nearest step and applies it without
 * showing the volume panel. Neither method keeps state.
 */
package com.xq.shoujisuo.utils;

import android.content.Context;
import android.media.AudioManager;

public class VolumeUtil {

    /**
     * 获取手机当前媒体音量（STREAM_MUSIC），并将其转换为0~100的整数。
     *
     * @param context Context，用于获取 AudioManager
     * @return 媒体音量（0~100），如果无法获取则返回0
     */
    public static int getMediaVolumeFromHundred(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 0;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A stream with no steps would divide by zero, so it reads as 0.
        if (max == 0) {
            return 0;
        }
        // 线性映射：将 current 按比例转换到 0~100 范围并四舍五入
        return (int) Math.round((double) current / max * 100.0);
    }

    /**
     * 将手机媒体音量（STREAM_MUSIC）设置为指定的百分比（0~100）。
     *
     * @param context Context，用于获取 AudioManager
     * @param percent 目标音量百分比（0~100）
     */
    public static void setMediaVolumeToHundred(Context context, int percent) {
        // 1. 限定百分比在 0~100 范围内
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }

        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 2. 按比例换算成实际的音量等级
        int targetLevel = (int) Math.round(percent / 100.0 * max);
        if (targetLevel < 0) {
            targetLevel = 0;
        }
        if (targetLevel > max) {
            targetLevel = max;
        }

        // 3. 真正设置音量，不显示系统UI
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                targetLevel,
                0  // 不显示系统的音量提示面板
        );
    }
}
