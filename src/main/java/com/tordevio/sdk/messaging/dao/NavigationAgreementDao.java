/*
 * Maps NavigationAgreement entities to rows of the NAVIGATION_AGREEMENT SQLite table for the
 * AbstractDao base class. createTable and dropTable issue the DDL. bindValues writes an entity
 * into a statement, and readKey and the two readEntity overloads read one back from a cursor.
 * These methods share one column order (_id, UUID, HASH, AGREED_AT, AGREEMENT_TEXT, LOG_TYPE,
 * ROUTE_UUID), and changing a column means changing the Properties ordinals, the DDL, the bind
 * positions and the cursor offsets together.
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
 * DAO for table "NAVIGATION_AGREEMENT".
 */
public class NavigationAgreementDao extends AbstractDao<NavigationAgreement, Long> {

    /**
     * The literals in createTable and dropTable repeat this name and must stay in step with it.
     */
    public static final String TABLENAME = "NAVIGATION_AGREEMENT";

    /**
     * Properties of entity NavigationAgreement.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 to 6 match the column indexes in createTable; only Id is flagged as primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property AgreedAt = new Property(3, Date.class, "agreedAt", false, "AGREED_AT");
        public final static Property AgreementText = new Property(4, String.class, "agreementText", false, "AGREEMENT_TEXT");
        public final static Property LogType = new Property(5, String.class, "logType", false, "LOG_TYPE");
        /**
         * LogType and RouteUuid are plain TEXT columns; nothing here links RouteUuid to another
         * table.
         */
        public final static Property RouteUuid = new Property(6, String.class, "routeUuid", false, "ROUTE_UUID");
    };

    /**
     * This DAO keeps no session, so both constructors only forward their arguments to the base
     * class.
     */
    public NavigationAgreementDao(DaoConfig config) {
        super(config);
    }
    
    public NavigationAgreementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, the DDL reads CREATE TABLE IF NOT EXISTS 'NAVIGATION_AGREEMENT' (...). With
        // false, it fails when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases the SQLite rowid, so a null id on insert is replaced
        // by a generated key.
        db.execSQL("CREATE TABLE " + constraint + "'NAVIGATION_AGREEMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'AGREED_AT' INTEGER," + // 3: agreedAt
                "'AGREEMENT_TEXT' TEXT," + // 4: agreementText
                "'LOG_TYPE' TEXT," + // 5: logType
                "'ROUTE_UUID' TEXT);"); // 6: routeUuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a missing table is no error; with false, the DROP fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NAVIGATION_AGREEMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NavigationAgreement entity) {
        // Nulls below are not bound. Clearing first makes them NULL instead of leaving the
        // previous entity's values on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based: id is 1 and routeUuid is 7.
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
 
        java.util.Date agreedAt = entity.getAgreedAt();
        if (agreedAt != null) {
            // Stored as epoch milliseconds; a Date of 2000 ms is written as 2000 and read back as
            // new Date(2000).
            stmt.bindLong(4, agreedAt.getTime());
        }
 
        String agreementText = entity.getAgreementText();
        if (agreementText != null) {
            stmt.bindString(5, agreementText);
        }
 
        String logType = entity.getLogType();
        if (logType != null) {
            stmt.bindString(6, logType);
        }
 
        String routeUuid = entity.getRouteUuid();
        if (routeUuid != null) {
            // The last position, 7, matches the seventh column, ROUTE_UUID.
            stmt.bindString(7, routeUuid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at the start of this entity's block of columns; offset moves past any columns
        // before it in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NavigationAgreement readEntity(Cursor cursor, int offset) {
        // Each value is read only when its column is not NULL, so absent values come back as null
        // rather than as 0 or an empty default.
        NavigationAgreement entity = new NavigationAgreement( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // agreedAt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // agreementText
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // logType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // routeUuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NavigationAgreement entity, int offset) {
        // Overwrites all seven fields of the given instance; NULL columns reset the matching
        // fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAgreedAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setAgreementText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLogType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRouteUuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NavigationAgreement entity, long rowId) {
        // Copies the inserted row id into the entity, which update and delete then use as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NavigationAgreement entity) {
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
        // Returns true; NavigationAgreement has setId, which updateKeyAfterInsert uses to write
        // back the generated key.
        return true;
    }

}
