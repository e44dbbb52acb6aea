/*
 * Reports the current connection type and the SIM operator name, both read from Android system
 * services.
 */
package com.cytevia.applogger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * get network type
     */
    public static String getNetworkType(Context context) {
        String netType = "NETWORK_NONE";
        //获取系统的连接服务
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return netType;
        }
        //获取网络的连接情况
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        // No connectivity manager, or no available active network, gives "NETWORK_NONE".
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return netType;
        }
        //判断WIFI
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // From here any available network counts as "Mobile" unless Wi-Fi is connected or
        // connecting. A missing Wi-Fi entry also gives "Mobile", and a null Wi-Fi state gives an
        // empty string.
        netType = "Mobile";
        if (null == wifiInfo) {
            return netType;
        }
        NetworkInfo.State state = wifiInfo.getState();
        if (state == null) {
            return "";
        }
        // The Wi-Fi state alone decides the result: an active mobile connection while Wi-Fi is
        // CONNECTING is reported as "WiFi".
        if (state.toString().equals("CONNECTED") || state.toString().equals("CONNECTING")) {
            netType = "WiFi";
        } else {
            netType = "Mobile";
        }

        return netType;
    }

    /**
     * get telecom
     */
    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }
}
