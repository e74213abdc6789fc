/*
 * Maps RouteActivity to the ROUTE_ACTIVITY SQLite table for greenDAO. The Properties ordinal gives
 * the column order in createTable, the 1-based bind index (ordinal plus one) in bindValues and the
 * cursor offset in readEntity. The date is stored as epoch milliseconds, and every column may be
 * NULL. The DAO keeps no session and does not override attachEntity, so activities get no session
 * of their own.
 */
package com.tordevio.sdk.messaging.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "ROUTE_ACTIVITY".
 */
public class RouteActivityDao extends AbstractDao<RouteActivity, Long> {

    public static final String TABLENAME = "ROUTE_ACTIVITY";

    /**
     * Properties of entity RouteActivity.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is the INTEGER PRIMARY KEY and therefore the SQLite rowid; the other ordinals follow
         * the CREATE TABLE order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property ActivityType = new Property(3, String.class, "activityType", false, "ACTIVITY_TYPE");
        public final static Property Options = new Property(4, String.class, "options", false, "OPTIONS");
        public final static Property CompletedAt = new Property(5, Date.class, "completedAt", false, "COMPLETED_AT");
    };

    public RouteActivityDao(DaoConfig config) {
        super(config);
    }
    
    public RouteActivityDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; this DAO keeps no reference of its own.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists the statement gains IF NOT EXISTS and does nothing when the table is
        // already there. Column order must match the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "'ROUTE_ACTIVITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'ACTIVITY_TYPE' TEXT," + // 3: activityType
                "'OPTIONS' TEXT," + // 4: options
                "'COMPLETED_AT' INTEGER);"); // 5: completedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ROUTE_ACTIVITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RouteActivity entity) {
        // Bindings are cleared first so that a null field below stays NULL instead of keeping a
        // value bound for an earlier row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so ordinal 0 binds at index 1 and ordinal 5 at index 6.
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
 
        String activityType = entity.getActivityType();
        if (activityType != null) {
            stmt.bindString(4, activityType);
        }
 
        String options = entity.getOptions();
        if (options != null) {
            stmt.bindString(5, options);
        }
 
        java.util.Date completedAt = entity.getCompletedAt();
        if (completedAt != null) {
            // Stored as milliseconds since the epoch, and readEntity rebuilds the Date from the
            // same number: 1500 goes out and comes back as 1.5 s after the epoch.
            stmt.bindLong(6, completedAt.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RouteActivity readEntity(Cursor cursor, int offset) {
        // Column offset+5 holds COMPLETED_AT, and a NULL there becomes a null Date rather than the
        // epoch.
        RouteActivity entity = new RouteActivity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // activityType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // options
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // completedAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RouteActivity entity, int offset) {
        // Refills an existing instance in place from the same column layout, key included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setActivityType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOptions(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCompletedAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RouteActivity entity, long rowId) {
        // Copies the rowid SQLite assigned into id, which is the same value as _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RouteActivity entity) {
        // A null entity yields a null key instead of an exception.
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
