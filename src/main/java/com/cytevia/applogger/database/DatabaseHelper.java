/*
 * Open helper for the log database: table creation comes from DaoMaster.DevOpenHelper, and on a
 * schema upgrade the superclass hook runs first, then MigrationHelper migrates the table described
 * by LogEntityDao.
 */
package com.cytevia.applogger.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cytevia.applogger.database.dao.DaoMaster;
import com.cytevia.applogger.database.dao.LogEntityDao;
import com.github.yuweiguocn.library.greendao.MigrationHelper;

public class DatabaseHelper extends DaoMaster.DevOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // migrates the log table to the new schema
        MigrationHelper.migrate(db, LogEntityDao.class);
    }
}
