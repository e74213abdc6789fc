/*
 * Maps Truck objects to rows of the SQLite table TRUCK for greenDAO's AbstractDao: bindValues
 * writes the four fields and the readEntity methods read them back, with Properties ordinals,
 * column order, bind indexes (ordinal plus one) and cursor offsets kept in step. The location is
 * stored only as the JSON text of locationStr, which Truck parses on demand. unload lets a caller
 * drop one cached Truck from the identity scope so the next read builds it from its row.
 */
package com.tordevio.sdk.loads.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class TruckDao extends AbstractDao<Truck, Long> {

    public static final String TABLENAME = "TRUCK";

    /**
     * Properties of entity Truck.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        /**
         * JSON text of the location; the parsed JsonElement in Truck has no column of its own.
         */
        public final static Property LocationStr = new Property(3, String.class, "locationStr", false, "LOCATION_STR");
    };


    public TruckDao(DaoConfig config) {
        super(config);
    }
    
    public TruckDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TRUCK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SUMMARY' TEXT," + // 2: summary
                "'LOCATION_STR' TEXT);"); // 3: locationStr
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRUCK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Truck entity) {
        // Clearing first resets every parameter to NULL, so a null field skipped below is stored
        // as NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
        String locationStr = entity.getLocationStr();
        if (locationStr != null) {
            stmt.bindString(4, locationStr);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset shifts the block, so offset 2
        // reads it from column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Truck readEntity(Cursor cursor, int offset) {
        // The constructor leaves the parsed location unset, so getLocation parses locationStr on
        // first use.
        Truck entity = new Truck( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // locationStr
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Truck entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // setLocationStr also drops the cached parsed location, so the coordinates come from the
        // text just read.
        entity.setLocationStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Truck entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Truck entity) {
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

    public void unload(long truckId) {
        // Only the cached instance for this key is removed; the row stays in the table, and a
        // later load builds a new Truck from it.
        identityScope.remove(truckId);
    }

}
