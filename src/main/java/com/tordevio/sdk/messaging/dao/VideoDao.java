/*
 * Maps Video entities to the SQLite table VIDEO for greenDAO: creating and dropping the table,
 * binding an entity's fields into a statement, and building or refilling an entity from a cursor
 * row. Column positions are shared by four places that must stay in the same order: the Properties
 * ordinals, the CREATE TABLE column list, the cursor offsets in readEntity and the bind indexes in
 * bindValues, which are the ordinal plus one. Entities it loads are handed its DaoSession so their
 * relation lookup and active-entity calls work. It also caches the query that lists a library's
 * videos, ordered by sort.
 */
package com.tordevio.sdk.messaging.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "VIDEO".
 */
public class VideoDao extends AbstractDao<Video, Long> {

    /**
     * Must match the table name written into the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "VIDEO";

    /**
     * Properties of entity Video.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as cursor offset; the fourth marks the
         * primary key, here the SQLite rowid column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property MediaType = new Property(4, String.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property VideoUrl = new Property(5, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property ThumbnailUrl = new Property(6, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property Sort = new Property(7, Integer.class, "sort", false, "SORT");
        public final static Property Progress = new Property(8, Float.class, "progress", false, "PROGRESS");
        public final static Property CreatedAt = new Property(9, Date.class, "createdAt", false, "CREATED_AT");
        /**
         * Stored as INTEGER 1 or 0, as bindValues and readEntity convert it.
         */
        public final static Property Active = new Property(10, Boolean.class, "active", false, "ACTIVE");
        public final static Property VideoLibraryId = new Property(11, Long.class, "videoLibraryId", false, "VIDEO_LIBRARY_ID");
        public final static Property VideoLibraryUuid = new Property(12, String.class, "videoLibraryUuid", false, "VIDEO_LIBRARY_UUID");
    };

    /**
     * Null when built with the one-argument constructor, in which case attached entities get a
     * null session and stay detached.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then shared by all callers and threads.
     */
    private Query<Video> videoLibrary_VideosQuery;

    public VideoDao(DaoConfig config) {
        super(config);
    }
    
    public VideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table, so it can run on
        // every open.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases the rowid, so inserts without an id get one assigned
        // by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'TITLE' TEXT," + // 3: title
                "'MEDIA_TYPE' TEXT," + // 4: mediaType
                "'VIDEO_URL' TEXT," + // 5: videoUrl
                "'THUMBNAIL_URL' TEXT," + // 6: thumbnailUrl
                "'SORT' INTEGER," + // 7: sort
                "'PROGRESS' REAL," + // 8: progress
                "'CREATED_AT' INTEGER," + // 9: createdAt
                "'ACTIVE' INTEGER," + // 10: active
                "'VIDEO_LIBRARY_ID' INTEGER," + // 11: videoLibraryId
                "'VIDEO_LIBRARY_UUID' TEXT);"); // 12: videoLibraryUuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Video entity) {
        // Clearing first matters because statements are reused: a null field is left unbound and
        // is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id lets SQLite choose the key on insert; updateKeyAfterInsert then copies it
        // back.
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
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(5, mediaType);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(6, videoUrl);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(7, thumbnailUrl);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(8, sort);
        }
 
        // getProgress never returns null, so this branch always binds and a null progress is
        // stored as 0.0.
        Float progress = entity.getProgress();
        if (progress != null) {
            // Property 8 binds at index 9; the same shift by one holds for every column.
            stmt.bindDouble(9, progress);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Dates are stored as milliseconds since the epoch and rebuilt from that number in
            // readEntity.
            stmt.bindLong(10, createdAt.getTime());
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // true binds 1 and false binds 0; readEntity reads any non-zero value back as true.
            stmt.bindLong(11, active ? 1L: 0L);
        }
 
        Long videoLibraryId = entity.getVideoLibraryId();
        if (videoLibraryId != null) {
            stmt.bindLong(12, videoLibraryId);
        }
 
        String videoLibraryUuid = entity.getVideoLibraryUuid();
        if (videoLibraryUuid != null) {
            stmt.bindString(13, videoLibraryUuid);
        }
    }

    @Override
    protected void attachEntity(Video entity) {
        super.attachEntity(entity);
        // Gives each entity this DAO attaches the session, so getVideoLibrary, update and delete
        // work on it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code serves
        // rows that hold other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Video readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null field; the argument order follows ordinals 0 to 12, and
        // the active column reads as true for any non-zero value.
        Video entity = new Video( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mediaType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // videoUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // thumbnailUrl
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sort
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // progress
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // createdAt
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // active
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // videoLibraryId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // videoLibraryUuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Video entity, int offset) {
        // Refills an existing instance in place; every field is overwritten, with null where the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMediaType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVideoUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThumbnailUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSort(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setProgress(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setCreatedAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setActive(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setVideoLibraryId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setVideoLibraryUuid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Video entity, long rowId) {
        // Writes the rowid SQLite assigned on insert into the entity, so later update and delete
        // calls find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Video entity) {
        // A null entity yields a null key instead of throwing.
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
    
    /** Internal query to resolve the "videos" to-many relationship of VideoLibrary. */
    public List<Video> _queryVideoLibrary_Videos(Long videoLibraryId) {
        synchronized (this) {
            // The null check and build run under this DAO's lock, so concurrent first calls build
            // a single query.
            if (videoLibrary_VideosQuery == null) {
                QueryBuilder<Video> queryBuilder = queryBuilder();
                // null is only a placeholder; the real library id is set as parameter 0 on each
                // call.
                queryBuilder.where(Properties.VideoLibraryId.eq(null));
                // Orders by the SORT column, lowest value first.
                queryBuilder.orderRaw("SORT ASC");
                videoLibrary_VideosQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting its
        // parameter does not disturb other threads using the shared query.
        Query<Video> query = videoLibrary_VideosQuery.forCurrentThread();
        query.setParameter(0, videoLibraryId);
        // greenDAO 2 answers an empty result with the immutable EMPTY_LIST; the owners cache this
        // list and callers add to it, so a mutable copy is returned.
        return new ArrayList<Video>(query.list());
    }

}
