/*
 * Reads and writes strings in the private "AppLoger" preferences file, where a missing key reads
 * as "". It also supplies a user id, a per-install device UUID and a per-process session UUID.
 */
package com.cytevia.applogger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class PrefsUtil {

    /**
     * Created once when the class is initialised, so it stays the same for the life of the
     * process.
     */
    private static final String sessionUuid = UUID.randomUUID().toString();

    public static String getString(Context context, String key) {
        return context.getSharedPreferences("AppLoger", Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AppLoger", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static String getUserId(Context context) {
        SharedPreferences pfs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the default preferences file, not "AppLoger", so a USER_ID saved with putString is
        // not seen here.
        return pfs.getString("USER_ID", "");

    }

    public static String getDeviceUuid(Context context) {
        String deviceUuid = "";
        try {
            deviceUuid = PrefsUtil.getString(context, "flutter.NETWORK_LOG_DEVICE_UUID");
            if ("".equals(deviceUuid)) {
                deviceUuid = UUID.randomUUID().toString();
                PrefsUtil.putString(context, "flutter.NETWORK_LOG_DEVICE_UUID", deviceUuid);
            }

        } catch (Exception e) {

        }
        return deviceUuid;
    }

    public static String getSessionUuid() {
        return sessionUuid;
    }

}
