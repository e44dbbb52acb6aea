/*
 * Builds one greenDAO session over the writable database file ooclite.db and shares it through a
 * synchronized lazy singleton, so the database is opened only once.
 */
package com.cytevia.oocllite.model.db;

import android.content.Context;

/**
 * Opens the app's greenDAO database once and hands out its session.
 */
public class DBOpenHelper {
    private static DBOpenHelper instance;
    private final DaoSession daoSession;

    private DBOpenHelper(Context context) {
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(context, "ooclite.db").getWritableDb()).newSession();
    }

    public static synchronized DBOpenHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so an activity passed in
            // is not held for the app's lifetime.
            instance = new DBOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
