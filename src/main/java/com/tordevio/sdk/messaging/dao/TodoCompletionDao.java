package com.tordevio.sdk.messaging.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "TODO_COMPLETION".
 */
public class TodoCompletionDao extends AbstractDao<TodoCompletion, Long> {

    public static final String TABLENAME = "TODO_COMPLETION";

    /**
     * Properties of entity TodoCompletion.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key; the last argument is the SQL column name used
         * in query conditions.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property ClientHandle = new Property(3, String.class, "clientHandle", false, "CLIENT_HANDLE");
        public final static Property CompletedAt = new Property(4, Date.class, "completedAt", false, "COMPLETED_AT");
    };

    public TodoCompletionDao(DaoConfig config) {
        super(config);
    }
    
    public TodoCompletionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema is harmless; with false, SQLite fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // completedAt is stored as INTEGER milliseconds since the epoch, matching bindValues and
        // readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'TODO_COMPLETION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'CLIENT_HANDLE' TEXT," + // 3: clientHandle
                "'COMPLETED_AT' INTEGER);"); // 4: completedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TODO_COMPLETION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TodoCompletion entity) {
        // The statement is reused, so clearing comes first: a null field then skips its bind and
        // is written as SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 unbound, so SQLite assigns a new rowid on insert.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(3, hash);
        }
 
        String clientHandle = entity.getClientHandle();
        if (clientHandle != null) {
            stmt.bindString(4, clientHandle);
        }
 
        java.util.Date completedAt = entity.getCompletedAt();
        if (completedAt != null) {
            // The Date is written as getTime() milliseconds; the epoch instant itself writes 0,
            // which reads back as a Date, not null.
            stmt.bindLong(5, completedAt.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key is at offset +
        // 0 and a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TodoCompletion readEntity(Cursor cursor, int offset) {
        TodoCompletion entity = new TodoCompletion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // clientHandle
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // completedAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TodoCompletion entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClientHandle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCompletedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TodoCompletion entity, long rowId) {
        // Copies the SQLite rowid into the entity so later update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TodoCompletion entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
