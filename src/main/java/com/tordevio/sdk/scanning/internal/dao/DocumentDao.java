/*
 * Maps Document entities to the DOCUMENT table's ten columns and back for greenDAO. Property
 * ordinals, the column order in createTable, the bind indexes in bindValues (ordinal plus one,
 * since SQLite binding is 1-based) and the cursor offsets in both readEntity methods must stay in
 * step. Dates are stored as epoch milliseconds, Booleans as 1 or 0, and nullable values as SQL
 * NULL. The session passed in is attached to each entity this DAO loads or stores.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

@SuppressWarnings("unused")
public class DocumentDao extends AbstractDao<Document, Long> {

    public static final String TABLENAME = "DOCUMENT";

    /**
     * Properties of entity Document.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, used as the cursor offset when reading.
         * Adding a column means updating createTable, bindValues and both readEntity methods at
         * the same position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property LocalUuid = new Property(2, String.class, "localUuid", false, "LOCAL_UUID");
        public final static Property LastUpdated = new Property(3, Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property Json = new Property(4, String.class, "json", false, "JSON");
        public final static Property Uploaded = new Property(5, Boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Closed = new Property(6, Boolean.class, "closed", false, "CLOSED");
        public final static Property Initialized = new Property(7, Boolean.class, "initialized", false, "INITIALIZED");
        public final static Property Finalized = new Property(8, Boolean.class, "finalized", false, "FINALIZED");
        public final static Property LastAttempt = new Property(9, String.class, "lastAttempt", false, "LAST_ATTEMPT");
    };

    private DaoSession daoSession;


    public DocumentDao(DaoConfig config) {
        super(config);
    }
    
    public DocumentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LOCAL_UUID, LAST_UPDATED and JSON are NOT NULL, and bindValues binds them without null
        // checks, so an entity must have all three set before it is saved.
        db.execSQL("CREATE TABLE " + constraint + "'DOCUMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'LOCAL_UUID' TEXT NOT NULL ," + // 2: localUuid
                "'LAST_UPDATED' INTEGER NOT NULL ," + // 3: lastUpdated
                "'JSON' TEXT NOT NULL ," + // 4: json
                "'UPLOADED' INTEGER," + // 5: uploaded
                "'CLOSED' INTEGER," + // 6: closed
                "'INITIALIZED' INTEGER," + // 7: initialized
                "'FINALIZED' INTEGER," + // 8: finalized
                "'LAST_ATTEMPT' TEXT);"); // 9: lastAttempt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOCUMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Document entity) {
        // The compiled statement is reused, so clearing first makes any nullable value left
        // unbound below go in as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With no id bound, the INTEGER PRIMARY KEY receives NULL and SQLite assigns a new
            // rowid, which updateKeyAfterInsert then copies back.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        stmt.bindString(3, entity.getLocalUuid());
        // Stored as epoch milliseconds; readEntity rebuilds the Date from the same long.
        stmt.bindLong(4, entity.getLastUpdated().getTime());
        stmt.bindString(5, entity.getJson());
 
        Boolean uploaded = entity.getUploaded();
        if (uploaded != null) {
            stmt.bindLong(6, uploaded ? 1L: 0L);
        }
 
        Boolean closed = entity.getClosed();
        if (closed != null) {
            stmt.bindLong(7, closed ? 1L: 0L);
        }
 
        Boolean initialized = entity.getInitialized();
        if (initialized != null) {
            stmt.bindLong(8, initialized ? 1L: 0L);
        }
 
        Boolean finalized = entity.getFinalized();
        if (finalized != null) {
            stmt.bindLong(9, finalized ? 1L: 0L);
        }
 
        String lastAttempt = entity.getLastAttempt();
        if (lastAttempt != null) {
            stmt.bindString(10, lastAttempt);
        }
    }

    @Override
    protected void attachEntity(Document entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted Document a reference to the owning session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Document readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the entity can also be read from a row that
        // starts with other columns. Any non-zero stored flag reads back as true.
        Document entity = new Document( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.getString(offset + 2), // localUuid
            new Date(cursor.getLong(offset + 3)), // lastUpdated
            cursor.getString(offset + 4), // json
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // uploaded
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // closed
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // initialized
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // finalized
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // lastAttempt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Document entity, int offset) {
        // Refreshes an existing instance in place with the row's values, so references already
        // held to it see the new data.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalUuid(cursor.getString(offset + 2));
        entity.setLastUpdated(new Date(cursor.getLong(offset + 3)));
        entity.setJson(cursor.getString(offset + 4));
        entity.setUploaded(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setClosed(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setInitialized(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setFinalized(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setLastAttempt(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Document entity, long rowId) {
        // The id is copied onto the entity so later updates and deletes address the row just
        // inserted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Document entity) {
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
    
    /**
     * Removes only the cached instance for this id from the identity scope; the row stays in the
     * table, and the next load builds a fresh object.
     */
    public void unload(long documentId) {
    	identityScope.remove(documentId);
    }
    
}
