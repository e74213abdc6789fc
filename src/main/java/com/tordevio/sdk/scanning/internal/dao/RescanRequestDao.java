/*
 * Maps RescanRequest objects to rows of the RESCAN_REQUEST SQLite table for the greenDAO library.
 * The ordinals in Properties fix each field's column position. bindValues writes a request into a
 * prepared statement in that order, and both readEntity methods rebuild a request from a cursor in
 * the same order. Strings go in as TEXT, while dates and the deleted flag go in as INTEGER.
 * createTable and dropTable manage the table itself. The DAO defines no custom queries of its own,
 * so lookups go through the library's generic methods and the Properties columns.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "RESCAN_REQUEST".
 */
public class RescanRequestDao extends AbstractDao<RescanRequest, Long> {

    public static final String TABLENAME = "RESCAN_REQUEST";

    /**
     * Properties of entity RescanRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's ordinal is its column position in createTable and in cursors, and it is
         * one less than its statement binding index. For example, Notes has ordinal 10, is bound
         * at index 11 and is read from column offset + 10; Deleted has ordinal 14 and is bound at
         * index 15.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property CustomMetadata = new Property(2, String.class, "customMetadata", false, "CUSTOM_METADATA");
        public final static Property BillOfLadingNumber = new Property(3, String.class, "billOfLadingNumber", false, "BILL_OF_LADING_NUMBER");
        public final static Property ClientLoadID = new Property(4, String.class, "clientLoadID", false, "CLIENT_LOAD_ID");
        public final static Property AvailableDeclineReasonsJSON = new Property(5, String.class, "availableDeclineReasonsJSON", false, "AVAILABLE_DECLINE_REASONS_JSON");
        public final static Property DocumentTypesJSON = new Property(6, String.class, "documentTypesJSON", false, "DOCUMENT_TYPES_JSON");
        public final static Property DocumentPagesJSON = new Property(7, String.class, "documentPagesJSON", false, "DOCUMENT_PAGES_JSON");
        public final static Property CustomerName = new Property(8, String.class, "customerName", false, "CUSTOMER_NAME");
        public final static Property LoadNumber = new Property(9, String.class, "loadNumber", false, "LOAD_NUMBER");
        public final static Property Notes = new Property(10, String.class, "notes", false, "NOTES");
        public final static Property ThumbnailUrl = new Property(11, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property CreatedAt = new Property(12, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property DocumentCreatedAt = new Property(13, Date.class, "documentCreatedAt", false, "DOCUMENT_CREATED_AT");
        public final static Property Deleted = new Property(14, Boolean.class, "deleted", false, "DELETED");
    };

    public RescanRequestDao(DaoConfig config) {
        super(config);
    }
    
    public RescanRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws an SQLException when the table already exists, so
        // pass true wherever the table may already be present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RESCAN_REQUEST' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REMOTE_ID' TEXT," + // 1: remoteId
                "'CUSTOM_METADATA' TEXT," + // 2: customMetadata
                "'BILL_OF_LADING_NUMBER' TEXT," + // 3: billOfLadingNumber
                "'CLIENT_LOAD_ID' TEXT," + // 4: clientLoadID
                "'AVAILABLE_DECLINE_REASONS_JSON' TEXT," + // 5: availableDeclineReasonsJSON
                "'DOCUMENT_TYPES_JSON' TEXT," + // 6: documentTypesJSON
                "'DOCUMENT_PAGES_JSON' TEXT," + // 7: documentPagesJSON
                "'CUSTOMER_NAME' TEXT," + // 8: customerName
                "'LOAD_NUMBER' TEXT," + // 9: loadNumber
                "'NOTES' TEXT," + // 10: notes
                "'THUMBNAIL_URL' TEXT," + // 11: thumbnailUrl
                "'CREATED_AT' INTEGER," + // 12: createdAt
                "'DOCUMENT_CREATED_AT' INTEGER," + // 13: documentCreatedAt
                "'DELETED' INTEGER);"); // 14: deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there throws an SQLException instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESCAN_REQUEST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RescanRequest entity) {
        // Clearing first makes every index left unbound below (because its field is null) go in as
        // NULL, instead of keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 as NULL, so SQLite assigns the next row id to this INTEGER
            // PRIMARY KEY column on insert.
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            // Each string is bound only when non-null, so a missing remoteId is stored as NULL
            // rather than failing the insert.
            stmt.bindString(2, remoteId);
        }
 
        String customMetadata = entity.getCustomMetadata();
        if (customMetadata != null) {
            stmt.bindString(3, customMetadata);
        }
 
        String billOfLadingNumber = entity.getBillOfLadingNumber();
        if (billOfLadingNumber != null) {
            stmt.bindString(4, billOfLadingNumber);
        }
 
        String clientLoadID = entity.getClientLoadID();
        if (clientLoadID != null) {
            stmt.bindString(5, clientLoadID);
        }
 
        String availableDeclineReasonsJSON = entity.getAvailableDeclineReasonsJSON();
        if (availableDeclineReasonsJSON != null) {
            // The JSON text is bound as a parameter rather than spliced into the SQL, so quotes
            // and other characters inside it need no escaping.
            stmt.bindString(6, availableDeclineReasonsJSON);
        }
 
        String documentTypesJSON = entity.getDocumentTypesJSON();
        if (documentTypesJSON != null) {
            stmt.bindString(7, documentTypesJSON);
        }
 
        String documentPagesJSON = entity.getDocumentPagesJSON();
        if (documentPagesJSON != null) {
            stmt.bindString(8, documentPagesJSON);
        }
 
        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(9, customerName);
        }
 
        String loadNumber = entity.getLoadNumber();
        if (loadNumber != null) {
            stmt.bindString(10, loadNumber);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(11, notes);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(12, thumbnailUrl);
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Dates are stored as milliseconds since the epoch. A Date of 86400000 ms is written
            // as 86400000 and read back as new Date(86400000).
            stmt.bindLong(13, createdAt.getTime());
        }
 
        Date documentCreatedAt = entity.getDocumentCreatedAt();
        if (documentCreatedAt != null) {
            stmt.bindLong(14, documentCreatedAt.getTime());
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // The flag is stored as 1 for true and 0 for false; a null flag leaves the column
            // NULL.
            stmt.bindLong(15, deleted ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at the given offset, so the key of a row can be known without
        // building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RescanRequest readEntity(Cursor cursor, int offset) {
        // Reads column offset + ordinal for each field, so the request's columns may start
        // anywhere in the cursor; with offset 0, deleted comes from column 14. A NULL column
        // yields a null field rather than an empty string, 0 or false.
        RescanRequest entity = new RescanRequest( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // customMetadata
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // billOfLadingNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // clientLoadID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // availableDeclineReasonsJSON
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // documentTypesJSON
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // documentPagesJSON
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // customerName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // loadNumber
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // notes
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // thumbnailUrl
            cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)), // createdAt
            cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)), // documentCreatedAt
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // deleted
        );
        // Returns the new instance; nothing here attaches it to a session, as none of its fields
        // needs one.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RescanRequest entity, int offset) {
        // Uses the same column mapping as the method above, but overwrites the fields of an
        // existing instance instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCustomMetadata(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBillOfLadingNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClientLoadID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvailableDeclineReasonsJSON(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDocumentTypesJSON(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDocumentPagesJSON(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCustomerName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLoadNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNotes(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setThumbnailUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreatedAt(cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)));
        entity.setDocumentCreatedAt(cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)));
        // The stored value 1 reads back as true, 0 as false and NULL as null; any other non-zero
        // value also becomes true.
        entity.setDeleted(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RescanRequest entity, long rowId) {
        // Writes the row id that SQLite assigned back into the entity, so later updates and
        // deletes address the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RescanRequest entity) {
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
        // existing instance as readEntity(cursor, entity, offset) and updateKeyAfterInsert do.
        return true;
    }
    
}
