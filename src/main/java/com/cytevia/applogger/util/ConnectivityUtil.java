/*
 * Answers whether the device has an active, connected network, returning false rather than
 * throwing when the system service is missing.
 */
package com.cytevia.applogger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil {

    /**
     * whether a network is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as unavailable, as does no active
        // network at all.
        return activeNetInfo != null && activeNetInfo.isConnected();
    }
}
