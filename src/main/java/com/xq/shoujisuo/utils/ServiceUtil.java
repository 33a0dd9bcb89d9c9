package com.xq.shoujisuo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import app.countdown.AudioFocusHelper;

/**
 * 服务的工具集合
 */
public class ServiceUtil {

    /**
     * 判断指定服务是否在运行
     *
     * @param serviceName 服务名字
     * @return 是否运行
     */
    public static boolean isServiceRunning(String serviceName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are checked, so a service beyond that count reads as
        // not running.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : runningServiceInfos) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops playback first (taking the audio focus makes other players pause), then shows the home
     * screen. NEW_TASK lets the start work without an activity context.
     */
    public static void stopAppPlayMedia(Context mAppContext) {
        AudioFocusHelper.getInstance(mAppContext).tryRequestFocus();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAppContext.startActivity(intent);
    }
}
