/*
 * Maps LineItem objects to rows of the LINE_ITEM table for greenDAO. Properties, the CREATE TABLE
 * column list, bindValues and both readEntity methods describe the same eleven columns in the same
 * order. Property ordinal n is cursor column offset + n and statement parameter n + 1, so adding
 * or moving a column means changing all of them together. The key is the row id: an entity without
 * an id gets the id SQLite assigns, and updateKeyAfterInsert copies it back onto the entity.
 */
package com.tordevio.sdk.loads.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class LineItemDao extends AbstractDao<LineItem, Long> {

    public static final String TABLENAME = "LINE_ITEM";

    /**
     * Properties of entity LineItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key column is _id, and Id is the only property flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Label = new Property(2, String.class, "label", false, "LABEL");
        public final static Property LabelType = new Property(3, String.class, "labelType", false, "LABEL_TYPE");
        public final static Property LabelStyle = new Property(4, String.class, "labelStyle", false, "LABEL_STYLE");
        public final static Property Value = new Property(5, String.class, "value", false, "VALUE");
        public final static Property ValueType = new Property(6, String.class, "valueType", false, "VALUE_TYPE");
        public final static Property StringDetails = new Property(7, String.class, "stringDetails", false, "STRING_DETAILS");
        public final static Property SortOrder = new Property(8, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property Important = new Property(9, Boolean.class, "important", false, "IMPORTANT");
        public final static Property DetailsTitle = new Property(10, String.class, "detailsTitle", false, "DETAILS_TITLE");
    };


    public LineItemDao(DaoConfig config) {
        super(config);
    }
    
    public LineItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true gives CREATE TABLE IF NOT EXISTS, which does nothing when the table already exists;
        // false makes the statement fail if LINE_ITEM already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order matches the Properties ordinals. _id is INTEGER PRIMARY KEY, which
        // SQLite treats as the row id, so inserting NULL there makes SQLite pick the next id.
        // IMPORTANT is INTEGER because SQLite has no boolean type and holds 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "'LINE_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'KEY' TEXT," + // 1: key
                "'LABEL' TEXT," + // 2: label
                "'LABEL_TYPE' TEXT," + // 3: labelType
                "'LABEL_STYLE' TEXT," + // 4: labelStyle
                "'VALUE' TEXT," + // 5: value
                "'VALUE_TYPE' TEXT," + // 6: valueType
                "'STRING_DETAILS' TEXT," + // 7: stringDetails
                "'SORT_ORDER' INTEGER," + // 8: sortOrder
                "'IMPORTANT' INTEGER," + // 9: important
                "'DETAILS_TITLE' TEXT);"); // 10: detailsTitle
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws; DaoMaster.DevOpenHelper passes
        // true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LINE_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LineItem entity) {
        // The statement is reused across entities. Clearing first makes every parameter NULL, so a
        // null field below stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id, parameter 1 stays NULL and SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(3, label);
        }
        String labelType = entity.getLabelType();
        if (labelType != null) {
            stmt.bindString(4, labelType);
        }
        String labelStyle = entity.getLabelStyle();
        if (labelStyle != null) {
            stmt.bindString(5, labelStyle);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(6, value);
        }
        String valueType = entity.getValueType();
        if (valueType != null) {
            stmt.bindString(7, valueType);
        }
        // getStringDetails serializes the parsed details when no text is held yet, so details that
        // came from the server reach the STRING_DETAILS column.
        String stringDetails = entity.getStringDetails();
        if (stringDetails != null) {
            stmt.bindString(8, stringDetails);
        }
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(9, sortOrder);
        }
        Boolean important = entity.getImportant();
        if (important != null) {
            // true is stored as 1 and false as 0; readEntity maps any nonzero value back to true.
            stmt.bindLong(10, important ? 1L: 0L);
        }
        String detailsTitle = entity.getDetailsTitle();
        if (detailsTitle != null) {
            stmt.bindString(11, detailsTitle);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. The start moves past other
        // columns when rows are joined or when several entities share a row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LineItem readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because the typed getters do not report NULL;
        // without the check a missing value could read as 0 or false.
        LineItem entity = new LineItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // label
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // labelType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // labelStyle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // value
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // valueType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // stringDetails
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sortOrder
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // important
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // detailsTitle
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LineItem entity, int offset) {
        // Refreshes an existing object in place. setStringDetails here also discards any parsed
        // details, so getDetails reads the stored text again.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLabelType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLabelStyle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setValueType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStringDetails(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSortOrder(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setImportant(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setDetailsTitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LineItem entity, long rowId) {
        // rowId is the id SQLite assigned; writing it onto the entity lets later update and delete
        // calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LineItem entity) {
        // A null entity has no key, so this returns null rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO run update on LineItem rows as well as insert and delete.
        return true;
    }

}
