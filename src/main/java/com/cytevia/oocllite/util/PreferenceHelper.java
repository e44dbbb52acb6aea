/*
 * Wraps the app's default SharedPreferences with typed getters and setters. getInstance lazily
 * builds one shared helper from the AppBaseContext instance, and the public constructor lets
 * callers build others over the same preference file.
 */
package com.cytevia.oocllite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cytevia.oocllite.androidlib.AppBaseContext;

public class PreferenceHelper {

    private SharedPreferences prefs;

    private Context context;


    public PreferenceHelper(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    static PreferenceHelper instance;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized PreferenceHelper getInstance() {

        if (instance == null) {
            instance = new PreferenceHelper(AppBaseContext.getInstance());
        }
        return instance;
    }

    public boolean getBoolean(String key) {

        // Missing keys read as false here, 0 in getInt and null in getString; booleans and strings
        // are also logged at verbose level under the tag app_pre.
        boolean b = prefs.getBoolean(key, false);
        Log.v("app_pre", key + ":" + b);
        return b;
    }

    public int getInt(String key) {

        return prefs.getInt(key, 0);
    }

    public String getString(String key) {

        String s = prefs.getString(key, null);
        Log.v("app_pre", key + ":" + s);
        return s;
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate read sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
