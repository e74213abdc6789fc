/*
 * Maps RoutePreference objects to the ROUTE_PREFERENCE SQLite table through greenDAO's
 * AbstractDao. Three orderings must agree: the Property ordinals, the column order in createTable,
 * and the cursor offsets read in readEntity. bindValues uses the same order shifted by one,
 * because statement parameters are 1-based. Dates are stored as INTEGER milliseconds from
 * Date.getTime and rebuilt with new Date(long). The base class calls updateKeyAfterInsert to copy
 * the generated row id back onto the entity.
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
 * DAO for table "ROUTE_PREFERENCE".
*/
public class RoutePreferenceDao extends AbstractDao<RoutePreference, Long> {

    public static final String TABLENAME = "ROUTE_PREFERENCE";

    /**
     * Properties of entity RoutePreference.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal and must match the position in createTable and
         * the cursor offset in readEntity. The last argument is the SQL column name used when
         * building queries.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property PreferenceHandle = new Property(3, String.class, "preferenceHandle", false, "PREFERENCE_HANDLE");
        public final static Property AnalysisResult = new Property(4, String.class, "analysisResult", false, "ANALYSIS_RESULT");
        public final static Property LoadReference = new Property(5, String.class, "loadReference", false, "LOAD_REFERENCE");
        public final static Property RouteUuid = new Property(6, String.class, "routeUuid", false, "ROUTE_UUID");
        public final static Property RouteDecision = new Property(7, String.class, "routeDecision", false, "ROUTE_DECISION");
        public final static Property Label = new Property(8, String.class, "label", false, "LABEL");
        /**
         * Date properties map to INTEGER columns holding epoch milliseconds.
         */
        public final static Property CreatedAt = new Property(9, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(10, Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property DeletedAt = new Property(11, Date.class, "deletedAt", false, "DELETED_AT");
    };


    public RoutePreferenceDao(DaoConfig config) {
        super(config);
    }
    
    public RoutePreferenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // 'ROUTE_PREFERENCE' (...), so calling it on an existing schema does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which in SQLite aliases the rowid, so an insert with a null
        // id is given a new key. UUID, PREFERENCE_HANDLE and ANALYSIS_RESULT are NOT NULL and must
        // be set before an insert.
        db.execSQL("CREATE TABLE " + constraint + "'ROUTE_PREFERENCE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT NOT NULL ," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'PREFERENCE_HANDLE' TEXT NOT NULL ," + // 3: preferenceHandle
                "'ANALYSIS_RESULT' TEXT NOT NULL ," + // 4: analysisResult
                "'LOAD_REFERENCE' TEXT," + // 5: loadReference
                "'ROUTE_UUID' TEXT," + // 6: routeUuid
                "'ROUTE_DECISION' TEXT," + // 7: routeDecision
                "'LABEL' TEXT," + // 8: label
                "'CREATED_AT' INTEGER," + // 9: createdAt
                "'UPDATED_AT' INTEGER," + // 10: updatedAt
                "'DELETED_AT' INTEGER);"); // 11: deletedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the drop fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ROUTE_PREFERENCE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RoutePreference entity) {
        // The statement is reused across rows, so its bindings are cleared first. Otherwise a null
        // field skipped below would keep the previous row's value instead of binding NULL.
        stmt.clearBindings();
 
        // Left unbound when null, so the parameter stays NULL and SQLite assigns the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because the column is NOT NULL; Android's bindString rejects
        // a null value with IllegalArgumentException.
        stmt.bindString(2, entity.getUuid());
 
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(3, hash);
        }
        // Preference handle and analysis result are also NOT NULL columns and follow the same rule
        // as uuid.
        stmt.bindString(4, entity.getPreferenceHandle());
        stmt.bindString(5, entity.getAnalysisResult());
 
        String loadReference = entity.getLoadReference();
        if (loadReference != null) {
            stmt.bindString(6, loadReference);
        }
 
        String routeUuid = entity.getRouteUuid();
        if (routeUuid != null) {
            stmt.bindString(7, routeUuid);
        }
 
        String routeDecision = entity.getRouteDecision();
        if (routeDecision != null) {
            stmt.bindString(8, routeDecision);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(9, label);
        }
 
        // Parameter 10 holds createdAt, which readEntity reads at offset + 9; each bind index is
        // its cursor offset plus one.
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(10, createdAt.getTime());
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(11, updatedAt.getTime());
        }
 
        Date deletedAt = entity.getDeletedAt();
        if (deletedAt != null) {
            stmt.bindLong(12, deletedAt.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is _id; a NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RoutePreference readEntity(Cursor cursor, int offset) {
        // Values are read in the order the constructor expects. The NOT NULL columns 1, 3 and 4
        // are read without an isNull check, and each nullable column maps NULL to null. For
        // example, with offset 0 and a CREATED_AT of 1000, createdAt becomes new Date(1000).
        RoutePreference entity = new RoutePreference( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.getString(offset + 3), // preferenceHandle
            cursor.getString(offset + 4), // analysisResult
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // loadReference
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // routeUuid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // routeDecision
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // label
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // createdAt
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // updatedAt
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)) // deletedAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RoutePreference entity, int offset) {
        // Refills an existing entity in place from the same column layout, so each field is
        // overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPreferenceHandle(cursor.getString(offset + 3));
        entity.setAnalysisResult(cursor.getString(offset + 4));
        entity.setLoadReference(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRouteUuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRouteDecision(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLabel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreatedAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setUpdatedAt(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setDeletedAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RoutePreference entity, long rowId) {
        // rowId is the key SQLite assigned; storing it on the entity lets later updates and
        // deletes of this object find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RoutePreference entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that loaded entities can be updated in place, which
        // relies on the three-argument readEntity above.
        return true;
    }
    
}
