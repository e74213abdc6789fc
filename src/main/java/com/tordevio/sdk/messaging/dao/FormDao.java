/*
 * Maps Form entities to and from the FORM SQLite table for greenDAO. Each Properties constant's
 * index is also the column's position in createTable, its bind position minus one in bindValues,
 * and its cursor offset in both readEntity methods, so all four must change together. Booleans are
 * stored as INTEGER 1 or 0 and dates as epoch milliseconds. A null field is left unbound when
 * written, so the column holds NULL, and it is read back as null. Entities passed to attachEntity
 * are handed this DAO's session.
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
 * DAO for table "FORM".
 */
public class FormDao extends AbstractDao<Form, Long> {

    /**
     * createTable and dropTable repeat this name as a literal instead of using the constant, so
     * renaming the table means editing all three.
     */
    public static final String TABLENAME = "FORM";

    /**
     * Properties of entity Form.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id passes true as the primary-key flag. Its column _id is declared INTEGER PRIMARY
         * KEY, so SQLite's row id serves as the entity key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property Code = new Property(3, String.class, "code", false, "CODE");
        /**
         * A Boolean property held in an INTEGER column. bindValues writes 1 or 0, and readEntity
         * treats any nonzero value as true.
         */
        public final static Property Active = new Property(4, Boolean.class, "active", false, "ACTIVE");
        public final static Property DisplayInSendMessageList = new Property(5, Boolean.class, "displayInSendMessageList", false, "DISPLAY_IN_SEND_MESSAGE_LIST");
        public final static Property AllowedMultipleTimes = new Property(6, Boolean.class, "allowedMultipleTimes", false, "ALLOWED_MULTIPLE_TIMES");
        public final static Property CurrentFormVersionId = new Property(7, Long.class, "currentFormVersionId", false, "CURRENT_FORM_VERSION_ID");
        public final static Property CurrentFormVersionUuid = new Property(8, String.class, "currentFormVersionUuid", false, "CURRENT_FORM_VERSION_UUID");
        /**
         * A Date property held in an INTEGER column as milliseconds since the epoch, converted in
         * bindValues and readEntity.
         */
        public final static Property CreatedAt = new Property(9, Date.class, "createdAt", false, "CREATED_AT");
    };

    /**
     * Stays null when the one-argument constructor is used. attachEntity then hands null to every
     * entity.
     */
    private DaoSession daoSession;

    public FormDao(DaoConfig config) {
        super(config);
    }
    
    public FormDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing. With false,
        // execSQL throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The order of the columns here fixes the cursor offsets: readEntity reads _id at offset 0
        // and CREATED_AT at offset 9.
        db.execSQL("CREATE TABLE " + constraint + "'FORM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'CODE' TEXT," + // 3: code
                "'ACTIVE' INTEGER," + // 4: active
                "'DISPLAY_IN_SEND_MESSAGE_LIST' INTEGER," + // 5: displayInSendMessageList
                "'ALLOWED_MULTIPLE_TIMES' INTEGER," + // 6: allowedMultipleTimes
                "'CURRENT_FORM_VERSION_ID' INTEGER," + // 7: currentFormVersionId
                "'CURRENT_FORM_VERSION_UUID' TEXT," + // 8: currentFormVersionUuid
                "'CREATED_AT' INTEGER);"); // 9: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FORM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Form entity) {
        // The compiled statement is reused across entities and null fields are skipped below.
        // Without clearing, a slot left unbound would keep the previous entity's value instead of
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 unbound, so SQLite assigns a new row id on insert.
            // updateKeyAfterInsert then copies that id back into the entity.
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
 
        Boolean active = entity.getActive();
        if (active != null) {
            // true binds 1 and false binds 0. A null Boolean binds nothing and is stored as NULL,
            // so three states survive a round trip.
            stmt.bindLong(5, active ? 1L: 0L);
        }
 
        Boolean displayInSendMessageList = entity.getDisplayInSendMessageList();
        if (displayInSendMessageList != null) {
            stmt.bindLong(6, displayInSendMessageList ? 1L: 0L);
        }
 
        Boolean allowedMultipleTimes = entity.getAllowedMultipleTimes();
        if (allowedMultipleTimes != null) {
            stmt.bindLong(7, allowedMultipleTimes ? 1L: 0L);
        }
 
        Long currentFormVersionId = entity.getCurrentFormVersionId();
        if (currentFormVersionId != null) {
            stmt.bindLong(8, currentFormVersionId);
        }
 
        String currentFormVersionUuid = entity.getCurrentFormVersionUuid();
        if (currentFormVersionUuid != null) {
            stmt.bindString(9, currentFormVersionUuid);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // For example, a Date of 1000 ms past the epoch is stored as 1000 and rebuilt in
            // readEntity as new Date(1000).
            stmt.bindLong(10, createdAt.getTime());
        }
    }

    @Override
    protected void attachEntity(Form entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, so the entity gets the same session
        // that created this DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. Adding it lets the same
        // code read rows whose columns start after another table's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Form readEntity(Cursor cursor, int offset) {
        // The values are passed to Form's constructor by position in column order. A NULL column
        // becomes null, and otherwise a value such as ACTIVE 0 becomes false.
        Form entity = new Form( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // code
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // active
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // displayInSendMessageList
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // allowedMultipleTimes
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // currentFormVersionId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // currentFormVersionUuid
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // createdAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Form entity, int offset) {
        // Overwrites every field of an existing instance, including setting a field to null when
        // its column is NULL, so nothing from the old state is kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActive(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setDisplayInSendMessageList(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setAllowedMultipleTimes(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCurrentFormVersionId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCurrentFormVersionUuid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreatedAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Form entity, long rowId) {
        // rowId is the row id SQLite assigned on insert. Storing it makes the entity's key match
        // its stored row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Form entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run UPDATE statements for this entity.
        return true;
    }

}
