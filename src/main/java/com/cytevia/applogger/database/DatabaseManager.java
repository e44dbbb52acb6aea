/*
 * Lazily created singleton that hands out readable and writable SQLite handles for the fixed
 * database name "applogger_db" through one DatabaseHelper. The context from the first getInstance
 * call is kept, and either getter rebuilds the helper if it is null, so both always call into a
 * helper.
 */
package com.cytevia.applogger.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
    private final String DB_NAME = "applogger_db";

    private static DatabaseManager instance;

    private DatabaseHelper helper;
    private Context context;

    private DatabaseManager(Context context) {
        this.context = context;
        helper = new DatabaseHelper(context, DB_NAME, null);
    }

    public static DatabaseManager getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseManager(context);
        return instance;
    }

    public SQLiteDatabase getReadableDb() {
        if (helper == null)
            helper = new DatabaseHelper(context, DB_NAME, null);

        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        if (helper == null)
            helper = new DatabaseHelper(context, DB_NAME, null);

        return helper.getWritableDatabase();
    }

}
