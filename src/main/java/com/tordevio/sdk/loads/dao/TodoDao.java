package com.tordevio.sdk.loads.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class TodoDao extends AbstractDao<Todo, Long> {

    public static final String TABLENAME = "TODO";

    /**
     * Properties of entity Todo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Handle = new Property(1, String.class, "handle", false, "HANDLE");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        /**
         * DueDate, WarnAt, UrgentAt and CompletedAt are declared as Date but live in INTEGER
         * columns as epoch milliseconds.
         */
        public final static Property DueDate = new Property(5, Date.class, "dueDate", false, "DUE_DATE");
        public final static Property WarnAt = new Property(6, Date.class, "warnAt", false, "WARN_AT");
        public final static Property UrgentAt = new Property(7, Date.class, "urgentAt", false, "URGENT_AT");
        public final static Property IconRef = new Property(8, String.class, "iconRef", false, "ICON_REF");
        public final static Property StringProperties = new Property(9, String.class, "stringProperties", false, "STRING_PROPERTIES");
        public final static Property CompletedAt = new Property(10, Date.class, "completedAt", false, "COMPLETED_AT");
    };


    public TodoDao(DaoConfig config) {
        super(config);
    }
    
    public TodoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TODO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HANDLE' TEXT," + // 1: handle
                "'TYPE' TEXT," + // 2: type
                "'NAME' TEXT," + // 3: name
                "'DESCRIPTION' TEXT," + // 4: description
                "'DUE_DATE' INTEGER," + // 5: dueDate
                "'WARN_AT' INTEGER," + // 6: warnAt
                "'URGENT_AT' INTEGER," + // 7: urgentAt
                "'ICON_REF' TEXT," + // 8: iconRef
                "'STRING_PROPERTIES' TEXT," + // 9: stringProperties
                "'COMPLETED_AT' INTEGER);"); // 10: completedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TODO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Todo entity) {
        // AbstractDao reuses its statements, so clearing first resets every parameter to NULL;
        // each null field skipped below is stored as NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String handle = entity.getHandle();
        if (handle != null) {
            stmt.bindString(2, handle);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
        Date dueDate = entity.getDueDate();
        if (dueDate != null) {
            // A Date whose getTime() is 1500 is bound as 1500 and read back as new Date(1500); the
            // next three dates follow the same rule.
            stmt.bindLong(6, dueDate.getTime());
        }
        Date warnAt = entity.getWarnAt();
        if (warnAt != null) {
            stmt.bindLong(7, warnAt.getTime());
        }
        Date urgentAt = entity.getUrgentAt();
        if (urgentAt != null) {
            stmt.bindLong(8, urgentAt.getTime());
        }
        String iconRef = entity.getIconRef();
        if (iconRef != null) {
            stmt.bindString(9, iconRef);
        }
        // getStringProperties returns the stored text, or, when only a parsed JsonObject is held,
        // its toString() output, so settings held either way reach the STRING_PROPERTIES column.
        String stringProperties = entity.getStringProperties();
        if (stringProperties != null) {
            stmt.bindString(10, stringProperties);
        }
        Date completedAt = entity.getCompletedAt();
        if (completedAt != null) {
            stmt.bindLong(11, completedAt.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; with offset 4 it is read from column
        // 4 and handle from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Todo readEntity(Cursor cursor, int offset) {
        Todo entity = new Todo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // handle
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // dueDate
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // warnAt
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)), // urgentAt
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // iconRef
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // stringProperties
            cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)) // completedAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Todo entity, int offset) {
        // Refills an existing instance with the same offsets as the two-argument readEntity, so
        // the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHandle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDueDate(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setWarnAt(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setUrgentAt(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setIconRef(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // setStringProperties also drops any cached JsonObject, so getProperties parses the
        // freshly read text instead of returning stale settings.
        entity.setStringProperties(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCompletedAt(cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Todo entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Todo entity) {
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
