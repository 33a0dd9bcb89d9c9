/*
 * Reports accessibility state through AccessibilityManager: whether the global switch is on, and
 * whether one service with a given id is in the enabled list. Both methods fetch the manager
 * afresh on each call and return false when it is unavailable.
 */
package com.xq.shoujisuo.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

/**
 * 辅助功能权限工具类
 *
 * <p>提供对 Android 辅助功能服务状态检测的封装，用于判断辅助功能总开关是否开启，
 * 以及指定的辅助功能服务是否已被启用。</p>
 */
public class AccessibilityUtil {

    /**
     * 判断设备的辅助功能总开关是否开启
     *
     * @param context 上下文对象
     * @return 若辅助功能开关已开启则返回 true；否则返回 false
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled();
    }

    /**
     * 判断指定的辅助功能服务是否已被启用
     *
     * @param context   上下文对象
     * @param serviceId 辅助功能服务的唯一标识符（包名/类名 全路径）
     * @return 若该服务已启用则返回 true；否则返回 false
     */
    public static boolean isMyServiceEnabled(Context context, String serviceId) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null) {
            return false;
        }
        // FEEDBACK_ALL_MASK asks for enabled services of every feedback type, so the match below
        // isn't limited to one kind.
        List<AccessibilityServiceInfo> list = am.getEnabledAccessibilityServiceList(
                AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo info : list) {
            // This is an exact, case-sensitive match on the id. serviceId must be non-null
            // whenever any service is enabled, because equals is called on it.
            if (serviceId.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }
}
