/*
 * Application subclass that stores the running instance in a static field during onCreate and
 * starts TrustKit from the network security configuration. getInstance returns null until onCreate
 * has run.
 */
package com.cytevia.oocllite.androidlib;

import android.app.Application;

import com.datatheorem.android.trustkit.TrustKit;

public class AppBaseContext extends Application {

    private static AppBaseContext instance;
    public static AppBaseContext getInstance() {
        return instance;
    }
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        AppBaseContext.baseUrl = baseUrl;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // TrustKit settings, which the app's https clients use
        TrustKit.initializeWithNetworkSecurityConfiguration(this);
    }

}
