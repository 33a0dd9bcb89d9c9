/*
 * Tracks phone call state in two ways. init registers a PhoneStateListener once and copies every
 * reported state into a static cache that getCurrentState reads, while isInCall asks
 * TelephonyManager directly on each call. The cache changes only after a successful init, which
 * needs the telephony service and the READ_PHONE_STATE permission. Until then getCurrentState
 * keeps returning the idle value it started with.
 */
package com.xq.shoujisuo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通话状态监听助手类
 * 通过 PhoneStateListener 持续监听电话状态变化
 */
public class CallStateHelper {

    /**
     * 缓存的当前通话状态，供其他地方直接查询
     */
    private static final AtomicInteger currentCallState = new AtomicInteger(TelephonyManager.CALL_STATE_IDLE);

    /**
     * TelephonyManager 实例
     */
    private static TelephonyManager telephonyManager;

    /**
     * 是否已注册监听器
     */
    private static boolean isListenerRegistered = false;

    /**
     * 获取当前的电话状态。无需每次查询，可通过本方法随时获取缓存数据。
     *
     * @return 当前的电话状态：
     * - 0: 空闲
     * - 1: 振铃中
     * - 2: 通话中
     */
    public static int getCurrentState() {
        // Backed by an AtomicInteger because the listener callback writes while other threads may
        // read. The value is the last state delivered, or idle if none has arrived.
        return currentCallState.get();
    }

    /**
     * 初始化监听器（建议在应用启动时调用一次）
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // The flag is set only after a completed registration, so an init that returned early for
        // lack of the service or the permission can be retried, for example once the permission is
        // granted.
        if (isListenerRegistered) {
            return;
        }

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }

        // 检查权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // 权限未授予，可以在 Activity 中请求权限
            return;
        }

        // 注册监听器
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // 更新当前状态
                currentCallState.set(state);
            }
        };

        // Registering with LISTEN_CALL_STATE alone means only call-state changes reach the
        // listener. Each change then overwrites the cached state.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        isListenerRegistered = true;
    }

    /**
     * 判断手机当前是否正在拨打电话或与他人通话
     *
     * @param context 应用上下文，用于获取 TelephonyManager
     * @return 如果当前处于通话状态（CALL_STATE_OFFHOOK），返回 true；否则返回 false
     */
    public static boolean isInCall(Context context) {
        // 获取用于管理电话状态的系统服务 TelephonyManager
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // 通过 getCallState() 获取当前电话状态，并判断是否为 CALL_STATE_OFFHOOK
        // CALL_STATE_OFFHOOK 表示电话已接通或正在拨号，即用户正在通话
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }
}
