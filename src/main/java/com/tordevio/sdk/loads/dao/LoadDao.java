/*
 * Maps Load objects to rows of the SQLite table LOAD for greenDAO's AbstractDao, which calls these
 * methods when it inserts, updates and loads entities. bindValues writes the seven fields into a
 * prepared statement, and the two readEntity methods read them back from a cursor. The Properties
 * ordinals, the CREATE TABLE column order, the bind indexes (ordinal plus one) and the cursor
 * offsets must stay in step. Dates are kept as epoch milliseconds and the Boolean as 1 or 0.
 */
package com.tordevio.sdk.loads.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class LoadDao extends AbstractDao<Load, Long> {

    public static final String TABLENAME = "LOAD";

    /**
     * Properties of entity Load.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag makes id the primary key, kept in column _id; its ordinal 0 is also its
         * cursor offset, and its bind index is that ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LoadNumber = new Property(1, String.class, "loadNumber", false, "LOAD_NUMBER");
        public final static Property Json = new Property(2, String.class, "json", false, "JSON");
        public final static Property ServerJson = new Property(3, String.class, "serverJson", false, "SERVER_JSON");
        public final static Property LastUpdated = new Property(4, Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property Active = new Property(5, Boolean.class, "active", false, "ACTIVE");
        public final static Property SortOrder = new Property(6, Integer.class, "sortOrder", false, "SORT_ORDER");
    };


    public LoadDao(DaoConfig config) {
        super(config);
    }
    
    public LoadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS 'LOAD' (...), so running
        // it where the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the column SQLite's rowid, so an insert that leaves it
        // unbound gets the next row id.
        db.execSQL("CREATE TABLE " + constraint + "'LOAD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LOAD_NUMBER' TEXT," + // 1: loadNumber
                "'JSON' TEXT," + // 2: json
                "'SERVER_JSON' TEXT," + // 3: serverJson
                "'LAST_UPDATED' INTEGER," + // 4: lastUpdated
                "'ACTIVE' INTEGER," + // 5: active
                "'SORT_ORDER' INTEGER);"); // 6: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOAD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Load entity) {
        // AbstractDao reuses its statements, so clearing first resets every parameter to NULL; a
        // field skipped below because it is null is then stored as NULL rather than keeping the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String loadNumber = entity.getLoadNumber();
        if (loadNumber != null) {
            stmt.bindString(2, loadNumber);
        }
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(3, json);
        }
        String serverJson = entity.getServerJson();
        if (serverJson != null) {
            stmt.bindString(4, serverJson);
        }
        Date lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            // Kept as milliseconds since the epoch: a Date whose getTime() is 1500 is stored as
            // 1500, and readEntity rebuilds it with new Date(1500).
            stmt.bindLong(5, lastUpdated.getTime());
        }
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(6, active ? 1L: 0L);
        }
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(7, sortOrder);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset moves that block, so with
        // offset 3 the key comes from column 3 and loadNumber from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Load readEntity(Cursor cursor, int offset) {
        // Each value is guarded by isNull, since Cursor getters can return 0 for NULL, which would
        // turn a missing sortOrder into 0 or a missing date into the epoch.
        Load entity = new Load( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loadNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // json
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // serverJson
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // lastUpdated
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // active
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // sortOrder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Load entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoadNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServerJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastUpdated(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setActive(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setSortOrder(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Load entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Load entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Load instances are mutable: updateKeyAfterInsert and the three-argument readEntity both
        // write into an existing one.
        return true;
    }

}
