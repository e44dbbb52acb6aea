/*
 * greenDAO mapping between LogEntity and the AppLog table, whose columns are an autoincrement _id
 * key, CONTENT text and a B_UPLOADED integer. Writes bind the three fields into statement slots 1
 * to 3 in column order, reads take them from a cursor starting at a given offset, and after an
 * insert the new row id is copied back into the entity. Null fields stay SQL NULL in both
 * directions.
 */
package com.cytevia.applogger.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cytevia.applogger.entity.LogEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LogEntityDao extends AbstractDao<LogEntity, Long> {

    /**
     * Must match the table name written literally in createTable.
     */
    public static final String TABLENAME = "AppLog";

    public static class Properties {
        /**
         * Property ordinals 0 to 2 match the column order, the bind slots minus one and the cursor
         * offsets used below.
         */
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property contentColumn = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property uploadedColumn = new Property(2, Integer.class, "bUploaded", false, "B_UPLOADED");
    }

    public LogEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // E.g. true produces "CREATE TABLE IF NOT EXISTS "AppLog" (...)", false produces "CREATE
        // TABLE "AppLog" (...)".
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AppLog\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"B_UPLOADED\" INTEGER);"); // 2: bUploaded
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LogEntity entity) {
        // Null fields are skipped below, so clearing first keeps values from a previously bound
        // entity out of those slots; a skipped slot binds as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound so SQLite assigns the next autoincrement key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        Integer bUploaded = entity.getBUploaded();
        if (bUploaded != null) {
            stmt.bindLong(3, bUploaded);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LogEntity entity) {
        // Same binding for greenDAO's statement wrapper; both overloads must stay in step with the
        // column order.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        Integer bUploaded = entity.getBUploaded();
        if (bUploaded != null) {
            stmt.bindLong(3, bUploaded);
        }
    }

    @Override
    public Long getKey(LogEntity entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LogEntity entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public LogEntity readEntity(Cursor cursor, int offset) {
        // offset lets the three columns start later in a wider cursor; each isNull check keeps SQL
        // NULL as Java null rather than 0 or an empty value.
        LogEntity entity = new LogEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // bUploaded
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LogEntity entity, int offset) {
        // Fills an existing instance in place, using the same offsets as the constructor path
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBUploaded(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(LogEntity entity, long rowId) {
        // Copying the new row id into the entity lets a later update or delete find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the three columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

}
