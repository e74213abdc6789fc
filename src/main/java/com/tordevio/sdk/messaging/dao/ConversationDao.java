/*
 * Maps Conversation entities to rows of the CONVERSATION table for greenDAO's AbstractDao. The
 * base class calls bindValues to write an entity into a statement, and readKey and both readEntity
 * methods to build entities from cursor rows. Every field is nullable: a null field is left
 * unbound when writing and comes back as null when reading. Booleans travel as 0 or 1 integers and
 * dates as epoch milliseconds. Column order is shared by Properties, createTable, bindValues and
 * both readEntity methods, so a change to one must be made in all of them.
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
 * DAO for table "CONVERSATION".
 */
public class ConversationDao extends AbstractDao<Conversation, Long> {

    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's index in cursor reads and one less than its bind
         * position; the last is the column name, which must match createTable. Only Id is marked
         * as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property Active = new Property(3, Boolean.class, "active", false, "ACTIVE");
        public final static Property FirstTransactionId = new Property(4, Long.class, "firstTransactionId", false, "FIRST_TRANSACTION_ID");
        public final static Property LastTransactionId = new Property(5, Long.class, "lastTransactionId", false, "LAST_TRANSACTION_ID");
        public final static Property LastTransactionAt = new Property(6, Date.class, "lastTransactionAt", false, "LAST_TRANSACTION_AT");
    };

    /**
     * Handed to each entity in attachEntity; stays null when the one-argument constructor is used,
     * so entities attached by such a DAO get a null session.
     */
    private DaoSession daoSession;

    public ConversationDao(DaoConfig config) {
        super(config);
    }
    
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone; with false an existing table
        // makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id declared as INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting a NULL id lets
        // SQLite choose the key.
        db.execSQL("CREATE TABLE " + constraint + "'CONVERSATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'ACTIVE' INTEGER," + // 3: active
                "'FIRST_TRANSACTION_ID' INTEGER," + // 4: firstTransactionId
                "'LAST_TRANSACTION_ID' INTEGER," + // 5: lastTransactionId
                "'LAST_TRANSACTION_AT' INTEGER);"); // 6: lastTransactionAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONVERSATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Conversation entity) {
        // A prepared statement keeps earlier bindings, so clearing first makes every null field
        // skipped below bind as SQL NULL rather than as a value left from a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 as NULL, so SQLite assigns the next rowid, which
            // updateKeyAfterInsert then writes back into the entity.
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
 
        Boolean active = entity.getActive();
        if (active != null) {
            // Stored as 1 or 0; readEntity maps any nonzero value back to true.
            stmt.bindLong(4, active ? 1L: 0L);
        }
 
        Long firstTransactionId = entity.getFirstTransactionId();
        if (firstTransactionId != null) {
            stmt.bindLong(5, firstTransactionId);
        }
 
        Long lastTransactionId = entity.getLastTransactionId();
        if (lastTransactionId != null) {
            stmt.bindLong(6, lastTransactionId);
        }
 
        java.util.Date lastTransactionAt = entity.getLastTransactionAt();
        if (lastTransactionAt != null) {
            // Stored as milliseconds since the epoch, e.g. a Date one second past the epoch binds
            // as 1000; readEntity rebuilds the Date from that number.
            stmt.bindLong(7, lastTransactionAt.getTime());
        }
    }

    @Override
    protected void attachEntity(Conversation entity) {
        super.attachEntity(entity);
        // Runs after the base attach so each entity this DAO attaches carries the session for
        // relation lookups and its own delete, update and refresh calls.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, which is nonzero when
        // its columns follow another entity's columns in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // Column offsets follow the Properties ordinals; a NULL column gives a null field rather
        // than 0 or false.
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // active
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // firstTransactionId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // lastTransactionId
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // lastTransactionAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // Overwrites every field of an existing instance in place, setting null wherever the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setActive(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setFirstTransactionId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLastTransactionId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLastTransactionAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // rowId is the key SQLite produced for the insert; writing it into the entity makes a
        // later update or delete target the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Conversation entity) {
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

}
