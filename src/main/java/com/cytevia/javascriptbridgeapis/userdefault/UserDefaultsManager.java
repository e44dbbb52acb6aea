/*
 * Wraps the default SharedPreferences as a string store through one shared, lazily created
 * instance; every call takes a context and looks the preferences up again.
 */
package com.cytevia.javascriptbridgeapis.userdefault;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The pages' key-value store: the app's default SharedPreferences, where the native code reads
 * USER_ID, USER_TOKEN and TOU_VER.
 */
public class UserDefaultsManager {
    private static UserDefaultsManager instance;

    public static UserDefaultsManager getInstance() {
        if (instance == null)
            instance = new UserDefaultsManager();
        return instance;
    }

    public void save(Context context, String key, String value) {
        // apply writes to disk in the background, but a get right after already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public String get(Context context, String key) {
        // Returns null for a key that was never saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
