/*
 * Maps Workflow entities to and from the WORKFLOW SQLite table through greenDAO's AbstractDao.
 * Column n of the Properties list and of createTable is bound at statement position n+1 and read
 * at cursor offset+n, so a new column must be added at the same place in every one of these spots.
 * All columns but _id are TEXT, so each value is bound and read as a string or left NULL. It keeps
 * no session of its own and does not override attachEntity, so Workflow entities are never given a
 * session.
 */
package com.tordevio.sdk.messaging.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;


/**
 * DAO for table "WORKFLOW".
 */
public class WorkflowDao extends AbstractDao<Workflow, Long> {

    public static final String TABLENAME = "WORKFLOW";

    /**
     * Properties of entity Workflow.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is both the key (flag true) and, as INTEGER PRIMARY KEY, SQLite's row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property Code = new Property(3, String.class, "code", false, "CODE");
        public final static Property DefinitionJavascript = new Property(4, String.class, "definitionJavascript", false, "DEFINITION_JAVASCRIPT");
    };

    public WorkflowDao(DaoConfig config) {
        super(config);
    }
    
    public WorkflowDao(DaoConfig config, DaoSession daoSession) {
        // The session goes to the base class only; no field here keeps it.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true, an existing WORKFLOW table is left as it is and no error is
        // raised.
        db.execSQL("CREATE TABLE " + constraint + "'WORKFLOW' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'CODE' TEXT," + // 3: code
                "'DEFINITION_JAVASCRIPT' TEXT);"); // 4: definitionJavascript
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS the statement fails when the table is missing, so pass true where that
        // can happen.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WORKFLOW'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Workflow entity) {
        // Resets every position so fields that are null on this entity are written as NULL rather
        // than a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Position 1 is column 0; leaving it unbound on a null id makes SQLite pick the row id
            // on insert.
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
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
 
        String definitionJavascript = entity.getDefinitionJavascript();
        if (definitionJavascript != null) {
            // Stored whole as TEXT; the script is neither checked nor parsed here.
            stmt.bindString(5, definitionJavascript);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key sits at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Workflow readEntity(Cursor cursor, int offset) {
        // Argument order must match the five-argument Workflow constructor: id, uuid, hash, code,
        // definitionJavascript.
        Workflow entity = new Workflow( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // code
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // definitionJavascript
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Workflow entity, int offset) {
        // Refills an existing instance in place with the same offsets and null handling as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDefinitionJavascript(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Workflow entity, long rowId) {
        // Writes the SQLite row id back so the entity has its key after insert, even when none was
        // set before.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Workflow entity) {
        // Returns null both for a null entity and for one not yet inserted.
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
