/*
 * Maps WorkflowAction objects to rows of the SQLite table WORKFLOW_ACTION for greenDAO's
 * AbstractDao: bindValues writes the seven fields and the readEntity methods read them back, with
 * Properties ordinals, column order, bind indexes (ordinal plus one) and cursor offsets kept in
 * step. The action and its data are stored only as JSON text, which WorkflowAction serializes when
 * they are set and parses on first use after a load. integratedAt is stored as epoch milliseconds.
 */
package com.tordevio.sdk.loads.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class WorkflowActionDao extends AbstractDao<WorkflowAction, Long> {

    public static final String TABLENAME = "WORKFLOW_ACTION";

    /**
     * Properties of entity WorkflowAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property LoadReference = new Property(2, String.class, "loadReference", false, "LOAD_REFERENCE");
        /**
         * StopNumber is a nullable Long in an INTEGER column, so a row can have no stop.
         */
        public final static Property StopNumber = new Property(3, Long.class, "stopNumber", false, "STOP_NUMBER");
        /**
         * actionJson and dataJson are transient only for Java and Gson serialization; this DAO
         * reads them through getters, so they are still stored.
         */
        public final static Property ActionJson = new Property(4, String.class, "actionJson", false, "ACTION_JSON");
        public final static Property DataJson = new Property(5, String.class, "dataJson", false, "DATA_JSON");
        public final static Property IntegratedAt = new Property(6, Date.class, "integratedAt", false, "INTEGRATED_AT");
    };


    public WorkflowActionDao(DaoConfig config) {
        super(config);
    }
    
    public WorkflowActionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the column SQLite's rowid, so an insert with no id bound
        // gets the next row id; with ifNotExists true an existing table is left as it is.
        db.execSQL("CREATE TABLE " + constraint + "'WORKFLOW_ACTION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'LOAD_REFERENCE' TEXT," + // 2: loadReference
                "'STOP_NUMBER' INTEGER," + // 3: stopNumber
                "'ACTION_JSON' TEXT," + // 4: actionJson
                "'DATA_JSON' TEXT," + // 5: dataJson
                "'INTEGRATED_AT' INTEGER);"); // 6: integratedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WORKFLOW_ACTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WorkflowAction entity) {
        // AbstractDao reuses its statements, so clearing first resets every parameter to NULL;
        // each null field skipped below is stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        String loadReference = entity.getLoadReference();
        if (loadReference != null) {
            stmt.bindString(3, loadReference);
        }
        Long stopNumber = entity.getStopNumber();
        if (stopNumber != null) {
            stmt.bindLong(4, stopNumber);
        }
        // setAction and setData serialize at once, so the text bound here already reflects an
        // action or data set through them.
        String actionJson = entity.getActionJson();
        if (actionJson != null) {
            stmt.bindString(5, actionJson);
        }
        String dataJson = entity.getDataJson();
        if (dataJson != null) {
            stmt.bindString(6, dataJson);
        }
        Date integratedAt = entity.getIntegratedAt();
        if (integratedAt != null) {
            // Stored as epoch milliseconds, and left NULL while integratedAt is unset.
            stmt.bindLong(7, integratedAt.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset shifts the block, so offset 5
        // reads it from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WorkflowAction readEntity(Cursor cursor, int offset) {
        // Each value is guarded by isNull, since Cursor getters can return 0 for NULL; the new
        // instance holds only the JSON text, and getAction and getData parse it on first use.
        WorkflowAction entity = new WorkflowAction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // loadReference
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // stopNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // actionJson
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dataJson
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)) // integratedAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WorkflowAction entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLoadReference(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStopNumber(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // The setters for the JSON text also drop any cached parsed action or data, so getAction
        // and getData reflect the row just read.
        entity.setActionJson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDataJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIntegratedAt(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WorkflowAction entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WorkflowAction entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // WorkflowAction instances are mutable, as updateKeyAfterInsert and the three-argument
        // readEntity write into existing ones.
        return true;
    }

}
