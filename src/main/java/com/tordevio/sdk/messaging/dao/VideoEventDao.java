/*
 * Maps VideoEvent entities to the SQLite table VIDEO_EVENT for greenDAO: creating and dropping the
 * table, binding fields into statements and reading rows back from a cursor. The Properties
 * ordinals, the CREATE TABLE column order, the cursor offsets in readEntity and the bind indexes
 * in bindValues, which are the ordinal plus one, must stay aligned. Entities it loads receive its
 * DaoSession so getVideo and the active-entity calls work.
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
 * DAO for table "VIDEO_EVENT".
 */
public class VideoEventDao extends AbstractDao<VideoEvent, Long> {

    /**
     * Must match the name used in the create and drop SQL.
     */
    public static final String TABLENAME = "VIDEO_EVENT";

    /**
     * Properties of entity VideoEvent.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the rowid alias _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property CreatedAt = new Property(3, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property VideoUuid = new Property(4, String.class, "videoUuid", false, "VIDEO_UUID");
        public final static Property VideoEventType = new Property(5, String.class, "videoEventType", false, "VIDEO_EVENT_TYPE");
        /**
         * Stored as 1 or 0 in an INTEGER column.
         */
        public final static Property Active = new Property(6, Boolean.class, "active", false, "ACTIVE");
        /**
         * Holds the local Video row id that getVideo loads by.
         */
        public final static Property VideoId = new Property(7, Long.class, "videoId", false, "VIDEO_ID");
    };

    /**
     * Null with the one-argument constructor, leaving attached entities detached.
     */
    private DaoSession daoSession;

    public VideoEventDao(DaoConfig config) {
        super(config);
    }
    
    public VideoEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes the call harmless on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO_EVENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'CREATED_AT' INTEGER," + // 3: createdAt
                "'VIDEO_UUID' TEXT," + // 4: videoUuid
                "'VIDEO_EVENT_TYPE' TEXT," + // 5: videoEventType
                "'ACTIVE' INTEGER," + // 6: active
                "'VIDEO_ID' INTEGER);"); // 7: videoId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_EVENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VideoEvent entity) {
        // Bindings are cleared because the statement is reused; skipped null fields then go in as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id lets SQLite assign the rowid on insert.
        if (id != null) {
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
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Millisecond epoch time; readEntity rebuilds the Date from it.
            stmt.bindLong(4, createdAt.getTime());
        }
 
        String videoUuid = entity.getVideoUuid();
        if (videoUuid != null) {
            stmt.bindString(5, videoUuid);
        }
 
        String videoEventType = entity.getVideoEventType();
        if (videoEventType != null) {
            stmt.bindString(6, videoEventType);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // true binds 1 and false binds 0.
            stmt.bindLong(7, active ? 1L: 0L);
        }
 
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            // Property 7 binds at index 8, one past its ordinal like every column here.
            stmt.bindLong(8, videoId);
        }
    }

    @Override
    protected void attachEntity(VideoEvent entity) {
        super.attachEntity(entity);
        // Gives the entity its session for relation loading and update, delete and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoEvent readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null field; argument order follows ordinals 0 to 7, and any
        // non-zero active value reads as true.
        VideoEvent entity = new VideoEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createdAt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // videoUuid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // videoEventType
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // active
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // videoId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoEvent entity, int offset) {
        // Overwrites every field of the given instance, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setVideoUuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVideoEventType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setActive(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setVideoId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VideoEvent entity, long rowId) {
        // Copies the rowid SQLite assigned back, so the entity can later be updated or deleted by
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VideoEvent entity) {
        // A null entity gives a null key rather than an exception.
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
