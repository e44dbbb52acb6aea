/*
 * Reports whether the active network is available, as seen by the ConnectivityManager obtained
 * from the application context singleton.
 */
package com.cytevia.oocllite.androidlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cytevia.oocllite.androidlib.AppBaseContext;

public class NetworkUtil{

    /**
     *  网络是否可用
     *  true：可用
     *  false：不可用
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppBaseContext.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // A null active network counts as unavailable, as does a missing ConnectivityManager
        // above.
        return (networkInfo != null && networkInfo.isAvailable());
    }
}
