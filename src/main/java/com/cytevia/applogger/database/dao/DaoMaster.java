/*
 * greenDAO schema root at version 1: it registers LogEntityDao, creates the AppLog table and
 * builds DaoSessions that share this master's database and DAO configs. DevOpenHelper opens the
 * database at that same version and creates the tables on first creation.
 */
package com.cytevia.applogger.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * ifNotExists decides whether CREATE TABLE fails or is skipped when the table already exists.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        LogEntityDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // This schema version must match the 1 passed by DevOpenHelper below.
        super(db, 1);
        registerDaoClass(LogEntityDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses Session identity scope, so loading the same row id twice in one
        // session returns the same cached entity object.
        return new DaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(this.db, type, this.daoConfigMap);
    }

    public static abstract class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // false here because onCreate runs only on a fresh database, where the table cannot
            // exist yet.
            createAllTables(db, false);
        }
    }
}
