package com.xq.shoujisuo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 网络工具类
 * 用于检测设备的网络连接状态
 * Network utility class to check device's network connection status
 */
public class NetworkUtils {

    /**
     * 检查当前设备是否有可用的网络连接
     * Checks if the current device has an available network connection.
     *
     * @param context 应用上下文 Application context
     * @return 如果设备有可用的网络连接则返回true，否则返回false true if a network connection is available, false otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        // 获取ConnectivityManager实例 Get ConnectivityManager instance
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 如果ConnectivityManager为空，返回false If ConnectivityManager is null, return false
        if (connectivityManager == null) {
            return false;
        }

        // Android API >= 23 (M) of network check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 获取当前活跃的网络 Get active network
            Network network = connectivityManager.getActiveNetwork();

            // 如果当前活跃的网络为空，返回false If active network is null, return false
            if (network == null) {
                return false;
            }

            // 获取网络能力信息 Get network capabilities
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

            // 检查传输类型 Check transport type
            // 返回网络能力信息不为空并包含(Wi-Fi or Cellular or VPN))
            return capabilities != null && (
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            );
        } else {
            // <API level 23 网络的可用性 Check Network availability
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Below API 23 any connected network counts, with no transport filter. On API 23+ only
            // Wi-Fi, cellular or VPN count, so Ethernet or other transports report false. Neither
            // branch tests for validated internet access, so a Wi-Fi link without internet still
            // reports available.
            return info != null && info.isConnected();
        }
    }

    /**
     * 检查当前设备的网络连接是否缓慢或不稳定。
     * Checks if the current device's network connection is slow or unstable.
     *
     * @param context 应用上下文 Application context
     * @return 如果网络连接缓慢或不稳定则返回true，否则返回false true if the network connection is slow or unstable, false otherwise
     */
    public static boolean isNetworkSlow(Context context) {
        // 获取ConnectivityManager实例 Get ConnectivityManager instance
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 如果ConnectivityManager为空，则返回true If ConnectivityManager is null, return true
        if (connectivityManager == null) {
            // Every step that cannot identify the network answers true, so an unknown state counts
            // as slow rather than fast.
            return true;
        }
        // getActiveNetwork exists only from API 23, so older devices skip every check below and
        // always get false (not slow), even with no connection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // 获取当前活跃的网络 Get active network
            Network network = connectivityManager.getActiveNetwork();
            // 如果当前活跃的网络为空，返回true If active network is null, return true
            if (network == null) {
                return true;
            }

            // 获取网络能力信息 Get network capabilities
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

            // If there is no network connection information, return true
            if (capabilities == null) {
                return true;
            }

            /**
             * 检查网络是否为蜂窝网络，如果是，则可能是缓慢的
             * Check if the network is a cellular network, which can potentially be slow
             *
             */
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // Cellular is treated as slow whatever its signal or generation; no further check
                // is made.
                return true;
            }

            // 检查网络是否为不计流量的网络，如果不是，则视为缓慢
            // Check if the network is unmetered, if not, it is treated as slow
            if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                // Metered Wi-Fi also counts as slow; only an unmetered, non-cellular network
                // reaches the false result.
                return true;
            }
        }

        // if none of the above conditions are met, it is not slow or unstable
        return false;
    }
}
