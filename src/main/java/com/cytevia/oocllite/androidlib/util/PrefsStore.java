/*
 * Lazily created singleton over the private SharedPreferences file "userinfo", exposing string-set
 * reads and writes; the cookie interceptors keep their cookies here under one key.
 */
package com.cytevia.oocllite.androidlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytevia.oocllite.androidlib.AppBaseContext;

import java.util.HashSet;
import java.util.Set;

public class PrefsStore {

    private SharedPreferences prefs;
    private String prefsName = "userinfo";
    private Context context;

    public PrefsStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    static PrefsStore instance;
    /**
     * Synchronized so concurrent first calls create only one instance; AppBaseContext must already
     * be set when the first call happens.
     */
    public static synchronized PrefsStore getInstance() {

        if (instance == null) {
            instance = new PrefsStore(AppBaseContext.getInstance());
        }

        return instance;
    }

    public Set<String> getSet(String key, HashSet<String> defaultVlaue) {
        return prefs.getStringSet(key, defaultVlaue);
    }

    public void putSet(String key, HashSet<String> value) {
        // apply() writes asynchronously, so getSet sees the new value at once, but it may not be
        // on disk yet.
        prefs.edit().putStringSet(key, value).apply();
    }
}
