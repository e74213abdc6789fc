/*
 * Maps LoadChange entities to rows of the LOAD_CHANGE SQLite table for the AbstractDao base class,
 * which runs the queries and calls back into these methods. createTable and dropTable issue the
 * DDL. bindValues writes an entity into an insert or update statement. readKey and the two
 * readEntity overloads turn a cursor row back into a key or an entity. Every method depends on one
 * column order (_id, UUID, HASH, LOAD_REFERENCE, COMMAND, DATA_JSON, CREATED_AT, DELETED_AT),
 * which the Properties ordinals, the 1-based bind positions and the 0-based cursor offsets all
 * share.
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
 * DAO for table "LOAD_CHANGE".
 */
public class LoadChangeDao extends AbstractDao<LoadChange, Long> {

    /**
     * createTable and dropTable repeat this name as literals instead of reading the constant, so
     * all three must be kept equal.
     */
    public static final String TABLENAME = "LOAD_CHANGE";

    /**
     * Properties of entity LoadChange.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the column's index in createTable, and only Id is flagged as
         * the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property LoadReference = new Property(3, String.class, "loadReference", false, "LOAD_REFERENCE");
        public final static Property Command = new Property(4, String.class, "command", false, "COMMAND");
        public final static Property DataJson = new Property(5, String.class, "dataJson", false, "DATA_JSON");
        /**
         * CreatedAt and DeletedAt are declared as Date, but their columns are INTEGER and hold the
         * Date.getTime() milliseconds that bindValues writes.
         */
        public final static Property CreatedAt = new Property(6, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property DeletedAt = new Property(7, Date.class, "deletedAt", false, "DELETED_AT");
    };

    public LoadChangeDao(DaoConfig config) {
        super(config);
    }
    
    public LoadChangeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, the clause keeps its trailing space and gives CREATE TABLE IF NOT EXISTS
        // 'LOAD_CHANGE' (...). With false, a plain CREATE TABLE fails when the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the id the SQLite rowid, so inserting with a null id
        // lets SQLite assign one, which updateKeyAfterInsert then stores on the entity.
        db.execSQL("CREATE TABLE " + constraint + "'LOAD_CHANGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'LOAD_REFERENCE' TEXT," + // 3: loadReference
                "'COMMAND' TEXT," + // 4: command
                "'DATA_JSON' TEXT," + // 5: dataJson
                "'CREATED_AT' INTEGER," + // 6: createdAt
                "'DELETED_AT' INTEGER);"); // 7: deletedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the DROP fails when the table is missing; true turns that case into
        // a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOAD_CHANGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LoadChange entity) {
        // The clear is needed because a null field is skipped below rather than bound. Without it,
        // that position would keep the value bound for the previous entity instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one more than the column index: id goes to 1 and
            // deletedAt to 8.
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
 
        String loadReference = entity.getLoadReference();
        if (loadReference != null) {
            stmt.bindString(4, loadReference);
        }
 
        String command = entity.getCommand();
        if (command != null) {
            stmt.bindString(5, command);
        }
 
        String dataJson = entity.getDataJson();
        if (dataJson != null) {
            stmt.bindString(6, dataJson);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Dates are stored as epoch milliseconds: a Date 1500 ms after the epoch becomes the
            // INTEGER 1500, and readEntity rebuilds it with new Date(1500).
            stmt.bindLong(7, createdAt.getTime());
        }
 
        java.util.Date deletedAt = entity.getDeletedAt();
        if (deletedAt != null) {
            stmt.bindLong(8, deletedAt.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is in the first column of this entity's block. offset shifts that block when the
        // row has other columns before it, so offset 3 reads the id from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LoadChange readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getLong on a NULL column would give 0
        // instead of null. A NULL column always yields a null field.
        LoadChange entity = new LoadChange( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // loadReference
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // command
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dataJson
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createdAt
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)) // deletedAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LoadChange entity, int offset) {
        // Fills an existing instance in place. Every field is overwritten, so a column that is now
        // NULL clears the value the entity held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLoadReference(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCommand(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDataJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setDeletedAt(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LoadChange entity, long rowId) {
        // Writes the SQLite row id into the entity after an insert, so later update and delete
        // calls find the row by this key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LoadChange entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true; LoadChange has setId, which updateKeyAfterInsert uses to write back the
        // generated key.
        return true;
    }

}
