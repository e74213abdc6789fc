/*
 * Stores Tx records, eighteen columns each, in the TX table through greenDAO's AbstractDao, keyed
 * by the Long row id in _id. bindValues turns an entity into statement bindings, and readKey and
 * the two readEntity methods turn a cursor row back into one. attachEntity hands the session to
 * each loaded or inserted Tx. The Properties ordinals, the CREATE TABLE column order and the
 * cursor offsets all follow the same 0 to 17 order, with bind positions one higher, so a column
 * added or moved must change all of them together. _queryConversation_Transactions serves a
 * conversation's list, oldest composition first.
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
 * DAO for table "TX".
 */
public class TxDao extends AbstractDao<Tx, Long> {

    public static final String TABLENAME = "TX";

    /**
     * Properties of entity Tx.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks the primary key; the last is the SQL column name that
         * QueryBuilder conditions such as ConversationId.eq use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property ReadAt = new Property(2, Date.class, "readAt", false, "READ_AT");
        public final static Property ComposedAt = new Property(3, Date.class, "composedAt", false, "COMPOSED_AT");
        public final static Property SentAt = new Property(4, Date.class, "sentAt", false, "SENT_AT");
        public final static Property DataArchive = new Property(5, String.class, "dataArchive", false, "DATA_ARCHIVE");
        public final static Property Direction = new Property(6, String.class, "direction", false, "DIRECTION");
        public final static Property ResponseFormVersions = new Property(7, String.class, "responseFormVersions", false, "RESPONSE_FORM_VERSIONS");
        /**
         * ConversationId, FormVersionId and ContactId hold local row ids, while ConversationUuid,
         * FormVersionUuid and ContactUuid are separate text columns. The two sets are independent
         * fields, and nothing in this class keeps them in step.
         */
        public final static Property ConversationId = new Property(8, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property FormVersionId = new Property(9, Long.class, "formVersionId", false, "FORM_VERSION_ID");
        public final static Property ConversationUuid = new Property(10, String.class, "conversationUuid", false, "CONVERSATION_UUID");
        public final static Property FormVersionUuid = new Property(11, String.class, "formVersionUuid", false, "FORM_VERSION_UUID");
        public final static Property Hash = new Property(12, String.class, "hash", false, "HASH");
        public final static Property DeletedAt = new Property(13, Date.class, "deletedAt", false, "DELETED_AT");
        public final static Property LoadReference = new Property(14, String.class, "loadReference", false, "LOAD_REFERENCE");
        /**
         * Declared Boolean but stored in an INTEGER column as 1 or 0, with NULL when unset.
         */
        public final static Property Active = new Property(15, Boolean.class, "active", false, "ACTIVE");
        public final static Property ContactUuid = new Property(16, String.class, "contactUuid", false, "CONTACT_UUID");
        public final static Property ContactId = new Property(17, Long.class, "contactId", false, "CONTACT_ID");
    };

    /**
     * Null when the single-argument constructor is used; attachEntity then passes null to each Tx.
     */
    private DaoSession daoSession;

    /**
     * Built lazily under the DAO lock and reused for every conversation; only the bound parameter
     * changes per call.
     */
    private Query<Tx> conversation_TransactionsQuery;

    public TxDao(DaoConfig config) {
        super(config);
    }
    
    public TxDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, SQLite fails if TX already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates are INTEGER epoch milliseconds and active is INTEGER 0/1. INTEGER PRIMARY KEY
        // makes _id the rowid, so an insert without an id gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "'TX' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'READ_AT' INTEGER," + // 2: readAt
                "'COMPOSED_AT' INTEGER," + // 3: composedAt
                "'SENT_AT' INTEGER," + // 4: sentAt
                "'DATA_ARCHIVE' TEXT," + // 5: dataArchive
                "'DIRECTION' TEXT," + // 6: direction
                "'RESPONSE_FORM_VERSIONS' TEXT," + // 7: responseFormVersions
                "'CONVERSATION_ID' INTEGER," + // 8: conversationId
                "'FORM_VERSION_ID' INTEGER," + // 9: formVersionId
                "'CONVERSATION_UUID' TEXT," + // 10: conversationUuid
                "'FORM_VERSION_UUID' TEXT," + // 11: formVersionUuid
                "'HASH' TEXT," + // 12: hash
                "'DELETED_AT' INTEGER," + // 13: deletedAt
                "'LOAD_REFERENCE' TEXT," + // 14: loadReference
                "'ACTIVE' INTEGER," + // 15: active
                "'CONTACT_UUID' TEXT," + // 16: contactUuid
                "'CONTACT_ID' INTEGER);"); // 17: contactId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes every Tx row along with the table; TRANSACTION_RESPONSE_FORM rows that reference
        // them are not touched here.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TX'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tx entity) {
        // The statement is reused across entities, so clearing stops a null field from inheriting
        // the previous entity's value; unbound parameters are written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With id null, _id stays unbound and SQLite chooses the rowid, which
            // updateKeyAfterInsert then stores on the entity.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        java.util.Date readAt = entity.getReadAt();
        if (readAt != null) {
            // Each Date is stored as getTime() milliseconds; a readAt one second after the epoch
            // is written as 1000.
            stmt.bindLong(3, readAt.getTime());
        }
 
        java.util.Date composedAt = entity.getComposedAt();
        if (composedAt != null) {
            stmt.bindLong(4, composedAt.getTime());
        }
 
        java.util.Date sentAt = entity.getSentAt();
        if (sentAt != null) {
            stmt.bindLong(5, sentAt.getTime());
        }
 
        String dataArchive = entity.getDataArchive();
        if (dataArchive != null) {
            // dataArchive and responseFormVersions are bound as opaque strings; nothing here
            // parses their contents.
            stmt.bindString(6, dataArchive);
        }
 
        String direction = entity.getDirection();
        if (direction != null) {
            stmt.bindString(7, direction);
        }
 
        String responseFormVersions = entity.getResponseFormVersions();
        if (responseFormVersions != null) {
            stmt.bindString(8, responseFormVersions);
        }
 
        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(9, conversationId);
        }
 
        Long formVersionId = entity.getFormVersionId();
        if (formVersionId != null) {
            stmt.bindLong(10, formVersionId);
        }
 
        String conversationUuid = entity.getConversationUuid();
        if (conversationUuid != null) {
            stmt.bindString(11, conversationUuid);
        }
 
        String formVersionUuid = entity.getFormVersionUuid();
        if (formVersionUuid != null) {
            stmt.bindString(12, formVersionUuid);
        }
 
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(13, hash);
        }
 
        java.util.Date deletedAt = entity.getDeletedAt();
        if (deletedAt != null) {
            stmt.bindLong(14, deletedAt.getTime());
        }
 
        String loadReference = entity.getLoadReference();
        if (loadReference != null) {
            stmt.bindString(15, loadReference);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // TRUE binds 1 and FALSE binds 0; null skips the bind so the column stays NULL, which
            // keeps three states.
            stmt.bindLong(16, active ? 1L: 0L);
        }
 
        String contactUuid = entity.getContactUuid();
        if (contactUuid != null) {
            stmt.bindString(17, contactUuid);
        }
 
        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(18, contactId);
        }
    }

    @Override
    protected void attachEntity(Tx entity) {
        // Registration in the base class comes first; then the session is injected so the Tx can
        // resolve its relations.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets a row be decoded starting at any column of a wider cursor; the key sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Tx readEntity(Cursor cursor, int offset) {
        // Argument order must match the Tx constructor's parameters exactly. Several adjacent
        // arguments share a type, such as three Dates and runs of Strings, so a swap still
        // compiles but puts values in the wrong fields.
        Tx entity = new Tx( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // readAt
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // composedAt
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // sentAt
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dataArchive
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // direction
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // responseFormVersions
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // conversationId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // formVersionId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // conversationUuid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // formVersionUuid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // hash
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // deletedAt
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // loadReference
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // active
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // contactUuid
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // contactId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Tx entity, int offset) {
        // Refills an existing Tx in place from the row, setting every field, including back to
        // null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReadAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setComposedAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSentAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setDataArchive(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDirection(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setResponseFormVersions(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setConversationId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setFormVersionId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setConversationUuid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFormVersionUuid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHash(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeletedAt(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setLoadReference(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Any nonzero stored value reads as true, so 1 and 2 both give TRUE; NULL stays null
        // rather than becoming false.
        entity.setActive(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setContactUuid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setContactId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Tx entity, long rowId) {
        // Records the rowid that SQLite assigned so later update, delete or refresh of this object
        // targets its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Tx entity) {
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
    
    /** Internal query to resolve the "transactions" to-many relationship of Conversation. */
    public List<Tx> _queryConversation_Transactions(Long conversationId) {
        // The lock covers only the one-time build, so concurrent first calls cannot both create
        // and store a query.
        synchronized (this) {
            if (conversation_TransactionsQuery == null) {
                QueryBuilder<Tx> queryBuilder = queryBuilder();
                // eq(null) sets up parameter 0 as a placeholder for the conversation id bound
                // below.
                queryBuilder.where(Properties.ConversationId.eq(null));
                // Raw SQL ordering by column name, so renaming COMPOSED_AT in the schema must also
                // change this string. Rows with NULL composedAt sort first, because SQLite puts
                // NULLs first in ascending order.
                queryBuilder.orderRaw("COMPOSED_AT ASC");
                conversation_TransactionsQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query instance, so setting the parameter cannot race with
        // another thread running the same query.
        Query<Tx> query = conversation_TransactionsQuery.forCurrentThread();
        // Index 0 is the only parameter, because the query has a single condition; the result
        // holds each Tx whose CONVERSATION_ID equals this value.
        query.setParameter(0, conversationId);
        // greenDAO 2 answers an empty result with the immutable EMPTY_LIST; the owners cache this
        // list and callers add to it, so a mutable copy is returned.
        return new ArrayList<Tx>(query.list());
    }

}
