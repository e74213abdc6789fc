/*
 * Persists TransactionResponseForm join rows in TRANSACTION_RESPONSE_FORM through greenDAO's
 * AbstractDao; each row pairs a Tx id with a FormVersion id. Rows inserted or read through a DAO
 * built with the session-aware constructor are attached. Only attached rows can lazily load their
 * Tx and FormVersion and run delete, update and refresh. _queryTx_TransactionResponseForms lists
 * the rows for one transaction; it builds its query once and then reuses it on every thread.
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

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "TRANSACTION_RESPONSE_FORM".
 */
public class TransactionResponseFormDao extends AbstractDao<TransactionResponseForm, Long> {

    public static final String TABLENAME = "TRANSACTION_RESPONSE_FORM";

    /**
     * Properties of entity TransactionResponseForm.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TxId = new Property(1, Long.class, "txId", false, "TX_ID");
        public final static Property FormVersionId = new Property(2, Long.class, "formVersionId", false, "FORM_VERSION_ID");
    };

    /**
     * Null when the single-argument constructor is used. attachEntity then passes null, which
     * leaves entities detached, so their relation getters throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use and shared; the txId placeholder is bound on each call.
     */
    private Query<TransactionResponseForm> tx_TransactionResponseFormsQuery;

    public TransactionResponseFormDao(DaoConfig config) {
        super(config);
    }
    
    public TransactionResponseFormDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TX_ID and FORM_VERSION_ID are plain INTEGER columns with no foreign-key constraint, so
        // SQLite itself does not remove these rows when the referenced Tx or FormVersion goes
        // away.
        db.execSQL("CREATE TABLE " + constraint + "'TRANSACTION_RESPONSE_FORM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TX_ID' INTEGER," + // 1: txId
                "'FORM_VERSION_ID' INTEGER);"); // 2: formVersionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRANSACTION_RESPONSE_FORM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TransactionResponseForm entity) {
        // The statement is reused, so without clearing, a null txId or formVersionId would keep
        // the previous entity's bound value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long txId = entity.getTxId();
        if (txId != null) {
            stmt.bindLong(2, txId);
        }
 
        Long formVersionId = entity.getFormVersionId();
        if (formVersionId != null) {
            stmt.bindLong(3, formVersionId);
        }
    }

    @Override
    protected void attachEntity(TransactionResponseForm entity) {
        // Base registration runs first; then the session is injected so the entity's relation
        // getters and its delete, update and refresh can reach the DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at column offset + 0; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TransactionResponseForm readEntity(Cursor cursor, int offset) {
        TransactionResponseForm entity = new TransactionResponseForm( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // txId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // formVersionId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TransactionResponseForm entity, int offset) {
        // Overwrites all three fields in place, including back to null where a column is NULL;
        // used when an existing object is refreshed from its row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTxId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFormVersionId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TransactionResponseForm entity, long rowId) {
        // Stores the new rowid on the entity so the same object can be updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TransactionResponseForm entity) {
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
    
    /** Internal query to resolve the "transactionResponseForms" to-many relationship of Tx. */
    public List<TransactionResponseForm> _queryTx_TransactionResponseForms(Long txId) {
        // The lock guards only the one-time build, so two threads cannot each create and store a
        // query; execution happens outside the lock.
        synchronized (this) {
            if (tx_TransactionResponseFormsQuery == null) {
                QueryBuilder<TransactionResponseForm> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0 as a placeholder; the real txId is bound per call
                // below.
                queryBuilder.where(Properties.TxId.eq(null));
                tx_TransactionResponseFormsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread query instance, so setting the parameter here does
        // not disturb a query running on another thread.
        Query<TransactionResponseForm> query = tx_TransactionResponseFormsQuery.forCurrentThread();
        query.setParameter(0, txId);
        // greenDAO 2 answers an empty result with the immutable EMPTY_LIST; the owners cache this
        // list and callers add to it, so a mutable copy is returned.
        return new ArrayList<TransactionResponseForm>(query.list());
    }

}
