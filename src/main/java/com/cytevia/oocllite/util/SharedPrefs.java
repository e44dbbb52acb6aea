/*
 * A lazily created single wrapper around the private "OOCLITE" SharedPreferences file, read
 * through getFlag.
 */
package com.cytevia.oocllite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cytevia.oocllite.androidlib.AppBaseContext;

public class SharedPrefs {
    private SharedPreferences prefs;
    static SharedPrefs instance;

    public SharedPrefs(Context context) {
        prefs = context.getSharedPreferences("OOCLITE", Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs(AppBaseContext.getInstance());
        }
        return instance;
    }

    public boolean getFlag(String flag) {
        // A missing key reads as true.
        Boolean result = prefs.getBoolean(flag, true);
        Log.v("shimly_pre_old", flag + ":" + result);
        return result;
    }
}
