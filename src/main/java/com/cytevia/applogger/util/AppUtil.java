/*
 * Reads the running app's version name from the package manager, with an empty-string fallback.
 */
package com.cytevia.applogger.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * get the app's version name, "" when it can't be read
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
