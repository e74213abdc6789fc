/*
 * Maps DocumentPage objects to rows of the DOCUMENT_PAGE SQLite table for the greenDAO library.
 * The ordinals in Properties fix each field's column position. bindValues writes a page into a
 * prepared statement in that order, and both readEntity methods rebuild a page from a cursor in
 * the same order. createTable and dropTable manage the table itself, and _queryDocument_Pages
 * serves Document.getPages by listing the pages whose DOCUMENT_ID equals a given document id.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/**
 * DAO for table "DOCUMENT_PAGE".
 */
public class DocumentPageDao extends AbstractDao<DocumentPage, Long> {

    public static final String TABLENAME = "DOCUMENT_PAGE";

    /**
     * Properties of entity DocumentPage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's ordinal is its column position in createTable and in cursors, and it is
         * one less than its statement binding index. For example, PageNumber has ordinal 3, is
         * bound at index 4 and is read from column offset + 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property LocalUuid = new Property(2, String.class, "localUuid", false, "LOCAL_UUID");
        public final static Property PageNumber = new Property(3, Integer.class, "pageNumber", false, "PAGE_NUMBER");
        public final static Property DocumentId = new Property(4, Long.class, "documentId", false, "DOCUMENT_ID");
        public final static Property Uploaded = new Property(5, Boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Deleted = new Property(6, Boolean.class, "deleted", false, "DELETED");
        public final static Property Finalized = new Property(7, Boolean.class, "finalized", false, "FINALIZED");
        public final static Property LastUpdated = new Property(8, Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property Json = new Property(9, String.class, "json", false, "JSON");
    };

    /**
     * Built on first use and then shared by all threads. Each call takes a per-thread copy before
     * setting its parameter.
     */
    private Query<DocumentPage> document_PagesQuery;

    public DocumentPageDao(DaoConfig config) {
        super(config);
    }
    
    public DocumentPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws an SQLException when the table already exists, so
        // pass true wherever the table may already be present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DOCUMENT_PAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'LOCAL_UUID' TEXT," + // 2: localUuid
                "'PAGE_NUMBER' INTEGER," + // 3: pageNumber
                "'DOCUMENT_ID' INTEGER," + // 4: documentId
                "'UPLOADED' INTEGER," + // 5: uploaded
                "'DELETED' INTEGER," + // 6: deleted
                "'FINALIZED' INTEGER," + // 7: finalized
                "'LAST_UPDATED' INTEGER," + // 8: lastUpdated
                "'JSON' TEXT);"); // 9: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOCUMENT_PAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DocumentPage entity) {
        // Clearing first makes every index left unbound below (because its field is null) go in as
        // NULL, instead of keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 as NULL, so SQLite assigns the next row id to this INTEGER
            // PRIMARY KEY column on insert.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String localUuid = entity.getLocalUuid();
        if (localUuid != null) {
            stmt.bindString(3, localUuid);
        }
 
        Integer pageNumber = entity.getPageNumber();
        if (pageNumber != null) {
            stmt.bindLong(4, pageNumber);
        }
 
        Long documentId = entity.getDocumentId();
        if (documentId != null) {
            stmt.bindLong(5, documentId);
        }
 
        Boolean uploaded = entity.getUploaded();
        if (uploaded != null) {
            // Booleans are stored as 1 or 0, and readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(6, uploaded ? 1L: 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(7, deleted ? 1L: 0L);
        }
 
        Boolean finalized = entity.getFinalized();
        if (finalized != null) {
            stmt.bindLong(8, finalized ? 1L: 0L);
        }
 
        Date lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            // Dates are stored as milliseconds since the epoch. A Date of 1500 ms is written as
            // 1500 and read back as new Date(1500).
            stmt.bindLong(9, lastUpdated.getTime());
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(10, json);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DocumentPage readEntity(Cursor cursor, int offset) {
        // Reads column offset + ordinal for each field, so the page's columns may start anywhere
        // in the cursor; with offset 0, json comes from column 9. A NULL column yields a null
        // field rather than 0 or false.
        DocumentPage entity = new DocumentPage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // localUuid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // pageNumber
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // documentId
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // uploaded
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // deleted
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // finalized
            cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)), // lastUpdated
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // json
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DocumentPage entity, int offset) {
        // Uses the same column mapping as the method above, but overwrites the fields of an
        // existing instance instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPageNumber(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDocumentId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUploaded(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setDeleted(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setFinalized(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setLastUpdated(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setJson(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DocumentPage entity, long rowId) {
        // Writes the row id that SQLite assigned back into the entity, so later updates and
        // deletes address the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DocumentPage entity) {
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
        // True because every column has a setter, which lets the library write values into an
        // existing instance as the two methods above do.
        return true;
    }
    
    /** Internal query to resolve the "pages" to-many relationship of Document. */
    public List<DocumentPage> _queryDocument_Pages(Long documentId) {
        // The lock only guards building the shared query once; listing the rows runs outside it.
        synchronized (this) {
            if (document_PagesQuery == null) {
                QueryBuilder<DocumentPage> queryBuilder = queryBuilder();
                // eq(null) reserves parameter slot 0 as a placeholder, which setParameter fills
                // with the real document id on every call.
                queryBuilder.where(Properties.DocumentId.eq(null));
                document_PagesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not race with another thread running the same query.
        Query<DocumentPage> query = document_PagesQuery.forCurrentThread();
        query.setParameter(0, documentId);
        return query.list();
    }

    public void unload(long documentPageId) {
    	// Drops the cached instance for this row id from the DAO's identity scope. A later load
    	// then builds a new object from the table instead of returning the cached one.
    	identityScope.remove(documentPageId);
    }
    
}
