/*
 * Maps NewsItem to the NEWS_ITEM SQLite table for greenDAO. Each column's position is fixed once
 * in Properties and reused as the column order in createTable, as the 1-based bind index in
 * bindValues and as the cursor offset in both readEntity methods, so all of these must change
 * together. Booleans are stored as 1 or 0 and dates as epoch milliseconds. attachEntity passes the
 * session to each entity the base class attaches, and _queryNewsFeed_NewsItems serves the
 * feed-to-items relation from one cached query.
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
 * DAO for table "NEWS_ITEM".
 */
public class NewsItemDao extends AbstractDao<NewsItem, Long> {

    public static final String TABLENAME = "NEWS_ITEM";

    /**
     * Properties of entity NewsItem.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is column n of the table, bound at index n+1 and read at cursor offset+n; _id
         * is the INTEGER PRIMARY KEY and therefore the SQLite rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property NewsFeedId = new Property(3, Long.class, "newsFeedId", false, "NEWS_FEED_ID");
        public final static Property NewsFeedUuid = new Property(4, String.class, "newsFeedUuid", false, "NEWS_FEED_UUID");
        public final static Property Active = new Property(5, Boolean.class, "active", false, "ACTIVE");
        /**
         * Dates live in INTEGER columns as milliseconds since the epoch.
         */
        public final static Property CreatedAt = new Property(6, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property ReadAt = new Property(7, Date.class, "readAt", false, "READ_AT");
        public final static Property DeletedAt = new Property(8, Date.class, "deletedAt", false, "DELETED_AT");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
        public final static Property Body = new Property(10, String.class, "body", false, "BODY");
        public final static Property ImageUrl = new Property(11, String.class, "imageUrl", false, "IMAGE_URL");
    };

    /**
     * Kept only to hand to entities in attachEntity; it stays null when the DAO is built with the
     * one-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and then shared by all threads through forCurrentThread.
     */
    private Query<NewsItem> newsFeed_NewsItemsQuery;

    public NewsItemDao(DaoConfig config) {
        super(config);
    }
    
    public NewsItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared NOT NULL, which matches the null checks in bindValues and
        // readEntity. With ifNotExists the call also works on a database that already has the
        // table.
        db.execSQL("CREATE TABLE " + constraint + "'NEWS_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'NEWS_FEED_ID' INTEGER," + // 3: newsFeedId
                "'NEWS_FEED_UUID' TEXT," + // 4: newsFeedUuid
                "'ACTIVE' INTEGER," + // 5: active
                "'CREATED_AT' INTEGER," + // 6: createdAt
                "'READ_AT' INTEGER," + // 7: readAt
                "'DELETED_AT' INTEGER," + // 8: deletedAt
                "'TITLE' TEXT," + // 9: title
                "'BODY' TEXT," + // 10: body
                "'IMAGE_URL' TEXT);"); // 11: imageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NewsItem entity) {
        // greenDAO reuses statements, so clearing comes first: a null field below is skipped and
        // then binds as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Properties ordinal.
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
 
        Long newsFeedId = entity.getNewsFeedId();
        if (newsFeedId != null) {
            stmt.bindLong(4, newsFeedId);
        }
 
        String newsFeedUuid = entity.getNewsFeedUuid();
        if (newsFeedUuid != null) {
            stmt.bindString(5, newsFeedUuid);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // true binds 1 and false binds 0; readEntity reads any nonzero value back as true.
            stmt.bindLong(6, active ? 1L: 0L);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // A date 1500 ms after the epoch is stored as 1500 and read back as the same Date.
            stmt.bindLong(7, createdAt.getTime());
        }
 
        java.util.Date readAt = entity.getReadAt();
        if (readAt != null) {
            stmt.bindLong(8, readAt.getTime());
        }
 
        java.util.Date deletedAt = entity.getDeletedAt();
        if (deletedAt != null) {
            stmt.bindLong(9, deletedAt.getTime());
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(11, body);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(12, imageUrl);
        }
    }

    @Override
    protected void attachEntity(NewsItem entity) {
        super.attachEntity(entity);
        // Without this, items read through this DAO could not resolve their feed or use update,
        // delete and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is _id, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewsItem readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so it can be nonzero when
        // other columns come first. Each NULL column becomes null rather than a default value.
        NewsItem entity = new NewsItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // newsFeedId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // newsFeedUuid
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // active
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createdAt
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // readAt
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // deletedAt
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // title
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // body
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // imageUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewsItem entity, int offset) {
        // Overwrites every field of an existing instance in place, key included, from the same
        // column positions.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNewsFeedId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setNewsFeedUuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setActive(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setReadAt(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setDeletedAt(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBody(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImageUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NewsItem entity, long rowId) {
        // rowId equals _id because an INTEGER PRIMARY KEY column is the SQLite rowid, so the
        // entity learns the key SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewsItem entity) {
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
    
    /** Internal query to resolve the "newsItems" to-many relationship of NewsFeed. */
    public List<NewsItem> _queryNewsFeed_NewsItems(Long newsFeedId) {
        // The lock ensures that only one thread builds the shared query.
        synchronized (this) {
            if (newsFeed_NewsItemsQuery == null) {
                QueryBuilder<NewsItem> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real feed id is set on each call below.
                queryBuilder.where(Properties.NewsFeedId.eq(null));
                // Orders newest first by CREATED_AT.
                queryBuilder.orderRaw("CREATED_AT DESC");
                newsFeed_NewsItemsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter here cannot
        // change the query another thread is running.
        Query<NewsItem> query = newsFeed_NewsItemsQuery.forCurrentThread();
        query.setParameter(0, newsFeedId);
        // greenDAO 2 answers an empty result with the immutable EMPTY_LIST; the owners cache this
        // list and callers add to it, so a mutable copy is returned.
        return new ArrayList<NewsItem>(query.list());
    }

}
