package com.cytevia.oocllite.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import f.a.a.b_2;
import f.a.a.i.f_2;
import f.a.a.j.d_2;

public class DaoMaster extends b_2 {

    /**
     * Raising this makes the open helper run onUpgrade on existing databases. With DevOpenHelper,
     * that deletes every stored row.
     */
    public static final int SCHEMA_VERSION = 4;

    public static void createAllTables(f.a.a.i.a_2 db, boolean ifNotExists) {
        AddLocalJsonDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(f.a.a.i.a_2 db, boolean ifExists) {
        AddLocalJsonDao.dropTable(db, ifExists);
    }

    /**
     * Uses DevOpenHelper, so any schema version change wipes the database.
     */
    public static DaoSession newDevSession(Context context, String name) {
        f.a.a.i.a_2 db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Drops all tables on upgrade.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(f.a.a.i.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS so a partly created schema doesn't stop the upgrade, then
            // recreates every table.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new f_2(db));
    }

    public DaoMaster(f.a.a.i.a_2 db) {
        super(db, SCHEMA_VERSION);
        // Each DAO must be registered here and also listed in createAllTables and dropAllTables.
        registerDaoClass(AddLocalJsonDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, d_2.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(d_2 type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends f.a.a.i.b_2 {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(f.a.a.i.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only for a new database, so IF NOT EXISTS is not used.
            createAllTables(db, false);
        }
    }

}
