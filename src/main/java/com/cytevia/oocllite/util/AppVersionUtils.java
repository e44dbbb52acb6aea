/*
 * Finds whether the installed versionCode has gone up since the last check. It compares that code
 * with a value saved through PreferenceHelper and saves the new code when it is higher. Two
 * separate keys let the app-version check and the host-config check each report the same upgrade
 * once, on their own.
 */
package com.cytevia.oocllite.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtils {
    public static String versionKey = "VERSION_KEY";
    public static String hostConfigVersionKey = "HOST_CONFIG_VERSION_KEY";

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches running processes by this process's pid. If none matches, it returns an empty
        // string.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return "";
    }

    public static boolean checkAppVersionUpgraded(Context context) {
        try {
            // The package lookup uses the current process name as the package name. A name that is
            // not a package, such as an empty string, throws NameNotFoundException, and the method
            // returns false.
            int versionCode = context.getPackageManager().getPackageInfo(AppVersionUtils.getCurrentProcessName(context), 0).versionCode;
            int oldVersion = PreferenceHelper.getInstance().getInt(versionKey);
            // For example, with an installed code of 12 and a stored 11, it saves 12 and returns
            // true. The next call sees 12 against 12 and returns false.
            if (versionCode > oldVersion) {
                PreferenceHelper.getInstance().putInt(versionKey, versionCode);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean checkHostConfigUpgraded(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(AppVersionUtils.getCurrentProcessName(context), 0).versionCode;
            int oldVersion = PreferenceHelper.getInstance().getInt(hostConfigVersionKey);
            if (versionCode > oldVersion) {
                PreferenceHelper.getInstance().putInt(hostConfigVersionKey, versionCode);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
