/*
 * Reports whether the device has an active, connected network through ConnectivityManager, and can
 * show a toast when it does not. checkNetwork chains getActiveNetworkInfo into isConnected, and
 * isNetworkAvailable is that check with the toast turned on.
 */
package com.cytevia.oocllite.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cytevia.oocllite.R;

public class NetworkUtils {

  	/**
	 * Get the current active network connection (including cellular, wifi, WiMax).
	 * need add androidmanifest
     * {@code <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>}
	 *
	 * @param context  Obtain the context of the application
	 * @return Return the current active network connection
	 *
	 */
	public static NetworkInfo getActiveNetworkInfo(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active; isConnected turns that null into false.
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Check if the current device is connected to the network
	 * need add androidmanifest
     * {@code <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>}
	 *
	 * @param context  Obtain the context of the application
	 * @return
	 *    
	 */
	public static boolean isNetworkAvailable(final Context context) {
		// Always passes true, so calling this with no network shows the bottom toast as a side
		// effect.
		return checkNetwork(context, true);
	}

	/**
	 * Check if the current device is connected to the network
	 * need add androidmanifest
     * {@code <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>}
	 *
	 * @param context  Obtain the context of the application
	 * @param showToast Show a ToastView when there is no network
	 * @return
	 * 
	 */
	public static boolean checkNetwork(final Context context, boolean showToast) {
		// Reads the state fresh on every call; nothing is cached between checks.
		boolean isConnect = isConnected(getActiveNetworkInfo(context));
		if (!isConnect && showToast)
			ToastUtils.showBottomToast(context, R.string.error_network_connecting);
		return isConnect;
	}

	/**
	 * Detect whether the current device is connected to the network.
	 *
	 * @param networkinfo returned by {@link NetworkUtils#getActiveNetworkInfo} method
	 * @return
	 * 	   
	 *     没有网络时候networkinfo为null
	 */
	public static boolean isConnected(NetworkInfo networkinfo) {
		return networkinfo != null && networkinfo.isConnected();
	}
}
