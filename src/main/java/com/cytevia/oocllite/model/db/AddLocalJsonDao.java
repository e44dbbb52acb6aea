/*
 * Maps AddLocalJson objects to a one-column AddLocalJson table through greenDAO: it creates and
 * drops the table, binds an entity's LocalNews into insert and update statements, and rebuilds
 * entities from cursor rows. The table has no primary key, so the key type is Void and every key
 * method returns null or false; rows can be inserted and queried, but nothing here lets one be
 * found by key.
 */
package com.cytevia.oocllite.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table AddLocalJson.
 */
public class AddLocalJsonDao extends AbstractDao<AddLocalJson, Void> {

    public static final String TABLENAME = "AddLocalJson";

    /**
     * Properties of entity AddLocalJson.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Column ordinal 0 and not a primary key; this ordinal is the offset added in readEntity.
         */
        public final static Property LocalNews = new Property(0, String.class, "LocalNews", false, "LocalNews");
    };


    public AddLocalJsonDao(DaoConfig config) {
        super(config);
    }
    
    public AddLocalJsonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column is nullable TEXT with no constraints, so both duplicate and null values are
        // accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"AddLocalJson\" (" + //
                "\"LocalNews\" TEXT);"); // 0: LocalNews
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AddLocalJson\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AddLocalJson entity) {
        // Clearing first is what makes a null LocalNews store SQL NULL: the skipped bind leaves
        // parameter 1 unset instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String LocalNews = entity.getLocalNews();
        if (LocalNews != null) {
            stmt.bindString(1, LocalNews);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AddLocalJson entity) {
        // Same binding as the method above, for the platform statement type.
        stmt.clearBindings();
 
        String LocalNews = entity.getLocalNews();
        if (LocalNews != null) {
            stmt.bindString(1, LocalNews);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public AddLocalJson readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 0 the text is read
        // from column 0, and a NULL column gives a null field rather than a string.
        AddLocalJson entity = new AddLocalJson( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // LocalNews
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AddLocalJson entity, int offset) {
        entity.setLocalNews(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(AddLocalJson entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(AddLocalJson entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AddLocalJson entity) {
        // Always false, since the entity has no key field to check.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
