/*
 * Maps VideoLibrary entities to and from the VIDEO_LIBRARY SQLite table through greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, the bind positions in
 * bindValues and the cursor offsets in both readEntity methods must line up: column n is bound at
 * position n+1 and read at offset+n. Booleans are stored as 1 or 0 and dates as epoch
 * milliseconds. When built with a DaoSession, each entity the DAO attaches gets that session,
 * which VideoLibrary needs for lazy video loading and for its own delete, update and refresh
 * calls.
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
 * DAO for table "VIDEO_LIBRARY".
 */
public class VideoLibraryDao extends AbstractDao<VideoLibrary, Long> {

    public static final String TABLENAME = "VIDEO_LIBRARY";

    /**
     * Properties of entity VideoLibrary.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the key flag set; as INTEGER PRIMARY KEY, _id is also SQLite's row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property Slug = new Property(3, String.class, "slug", false, "SLUG");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Active = new Property(5, Boolean.class, "active", false, "ACTIVE");
        public final static Property CreatedAt = new Property(6, Date.class, "createdAt", false, "CREATED_AT");
    };

    /**
     * Stays null when the single-argument constructor is used, so attachEntity then hands null to
     * each entity and leaves it detached.
     */
    private DaoSession daoSession;

    public VideoLibraryDao(DaoConfig config) {
        super(config);
    }
    
    public VideoLibraryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'VIDEO_LIBRARY'
        // (...), so a second call does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO_LIBRARY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'SLUG' TEXT," + // 3: slug
                "'DESCRIPTION' TEXT," + // 4: description
                "'ACTIVE' INTEGER," + // 5: active
                "'CREATED_AT' INTEGER);"); // 6: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_LIBRARY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VideoLibrary entity) {
        // Clears values left from the previous entity, so each null field below stays unbound and
        // is written as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement positions start at 1, so column ordinal n binds at n+1; a null id lets
            // SQLite choose the row id on insert.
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
 
        String slug = entity.getSlug();
        if (slug != null) {
            stmt.bindString(4, slug);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // Stored as 1 or 0; readEntity turns any nonzero value back into true.
            stmt.bindLong(6, active ? 1L: 0L);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as milliseconds since the epoch, so a date read back equals the one written,
            // to the millisecond.
            stmt.bindLong(7, createdAt.getTime());
        }
    }

    @Override
    protected void attachEntity(VideoLibrary entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session so getVideos and its delete, update and refresh can
        // reach the database; without it those throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which may be past column 0
        // when rows are joined; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoLibrary readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so SQL NULL becomes a Java null rather than 0,
        // false or an empty string.
        VideoLibrary entity = new VideoLibrary( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // slug
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // active
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // createdAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoLibrary entity, int offset) {
        // Overwrites every field of an existing instance in place, with the same offsets and null
        // rules as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSlug(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setActive(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VideoLibrary entity, long rowId) {
        // Because _id aliases the row id, the new row id (the bound id, or one SQLite chose) is
        // written back so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VideoLibrary entity) {
        // A null entity yields a null key instead of throwing; an entity not yet inserted also has
        // a null id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that rows of this entity may be updated in place.
        return true;
    }

}
