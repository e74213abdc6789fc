/*
 * Maps Screen entities to the SCREEN SQLite table for greenDAO. Each of the ten columns is fixed
 * by its ordinal in Properties. That ordinal sets the column order in createTable, the 1-based
 * bind index in bindValues (ordinal plus one) and the cursor offset in both readEntity methods.
 * CREATED_AT is stored as epoch milliseconds, ACTIVE as 1 or 0, and every column accepts NULL. The
 * DAO keeps no session and does not override attachEntity.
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
 * DAO for table "SCREEN".
 */
public class ScreenDao extends AbstractDao<Screen, Long> {

    public static final String TABLENAME = "SCREEN";

    /**
     * Properties of entity Screen.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is both the primary key and the SQLite rowid, which updateKeyAfterInsert copies back
         * into the entity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property CreatedAt = new Property(3, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property MinimumActionsVersion = new Property(4, String.class, "minimumActionsVersion", false, "MINIMUM_ACTIONS_VERSION");
        public final static Property Code = new Property(5, String.class, "code", false, "CODE");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Definition = new Property(7, String.class, "definition", false, "DEFINITION");
        /**
         * A Boolean kept in an INTEGER column as 1 or 0.
         */
        public final static Property Active = new Property(8, Boolean.class, "active", false, "ACTIVE");
        /**
         * The last ordinal, 9, so it binds at index 10 and is read at offset+9.
         */
        public final static Property DefinitionJavascript = new Property(9, String.class, "definitionJavascript", false, "DEFINITION_JAVASCRIPT");
    };

    public ScreenDao(DaoConfig config) {
        super(config);
    }
    
    public ScreenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals because bindValues and readEntity
        // address columns by position, not by name. ifNotExists makes the call a no-op when the
        // table is already there.
        db.execSQL("CREATE TABLE " + constraint + "'SCREEN' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'CREATED_AT' INTEGER," + // 3: createdAt
                "'MINIMUM_ACTIONS_VERSION' TEXT," + // 4: minimumActionsVersion
                "'CODE' TEXT," + // 5: code
                "'TITLE' TEXT," + // 6: title
                "'DEFINITION' TEXT," + // 7: definition
                "'ACTIVE' INTEGER," + // 8: active
                "'DEFINITION_JAVASCRIPT' TEXT);"); // 9: definitionJavascript
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCREEN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Screen entity) {
        // Cleared first so that a null field, which is skipped below, binds as NULL rather than
        // the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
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
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as epoch milliseconds: 1500 ms becomes 1500, and readEntity turns it back
            // into the same Date.
            stmt.bindLong(4, createdAt.getTime());
        }
 
        String minimumActionsVersion = entity.getMinimumActionsVersion();
        if (minimumActionsVersion != null) {
            stmt.bindString(5, minimumActionsVersion);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(6, code);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String definition = entity.getDefinition();
        if (definition != null) {
            stmt.bindString(8, definition);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // true binds 1 and false binds 0; readEntity reads any nonzero value as true, so a
            // stored 2 would also come back as true.
            stmt.bindLong(9, active ? 1L: 0L);
        }
 
        String definitionJavascript = entity.getDefinitionJavascript();
        if (definitionJavascript != null) {
            stmt.bindString(10, definitionJavascript);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Screen readEntity(Cursor cursor, int offset) {
        // offset marks where the SCREEN columns begin in the cursor row. Each NULL column becomes
        // null instead of a default value.
        Screen entity = new Screen( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createdAt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // minimumActionsVersion
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // code
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // definition
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // active
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // definitionJavascript
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Screen entity, int offset) {
        // Overwrites every field of an existing instance in place, key included, from the same
        // positions.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setMinimumActionsVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDefinition(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setActive(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setDefinitionJavascript(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Screen entity, long rowId) {
        // The new rowid is the _id value, so the instance learns its key right after the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Screen entity) {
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

}
