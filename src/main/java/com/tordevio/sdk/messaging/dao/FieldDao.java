/*
 * Maps Field entities to the SQLite table FIELD for greenDAO. createTable and dropTable manage the
 * schema. bindValues writes an entity into a statement by column position, and both readEntity
 * forms read it back from a cursor at a given offset. The Properties ordinals, the CREATE TABLE
 * column order, the bind indexes (ordinal plus one) and the cursor offsets must therefore all
 * agree. attachEntity hands the session to each Field so its own update, delete and lazy form
 * version loading work. The deep-load methods join each row with its FormVersion in a single query
 * and fill both objects from the same cursor.
 */
package com.tordevio.sdk.messaging.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table "FIELD".
 */
public class FieldDao extends AbstractDao<Field, Long> {

    public static final String TABLENAME = "FIELD";

    /**
     * Properties of entity Field.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id. Each ordinal is the column's position in the
         * table and in cursors read from offset 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Stored as epoch milliseconds in an INTEGER column.
         */
        public final static Property CreatedAt = new Property(1, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property Uuid = new Property(3, String.class, "uuid", false, "UUID");
        public final static Property Label = new Property(4, String.class, "label", false, "LABEL");
        public final static Property ValidationRuleJavascript = new Property(5, String.class, "validationRuleJavascript", false, "VALIDATION_RULE_JAVASCRIPT");
        public final static Property Metadata = new Property(6, String.class, "metadata", false, "METADATA");
        /**
         * Booleans are stored as INTEGER 1 or 0.
         */
        public final static Property Visible = new Property(7, boolean.class, "visible", false, "VISIBLE");
        public final static Property VisibleIfEmpty = new Property(8, boolean.class, "visibleIfEmpty", false, "VISIBLE_IF_EMPTY");
        public final static Property Editable = new Property(9, boolean.class, "editable", false, "EDITABLE");
        public final static Property SortOrder = new Property(10, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property Placeholder = new Property(11, String.class, "placeholder", false, "PLACEHOLDER");
        public final static Property FieldTypeCode = new Property(12, String.class, "fieldTypeCode", false, "FIELD_TYPE_CODE");
        public final static Property FormVersionId = new Property(13, Long.class, "formVersionId", false, "FORM_VERSION_ID");
        public final static Property FormVersionUuid = new Property(14, String.class, "formVersionUuid", false, "FORM_VERSION_UUID");
        public final static Property Hash = new Property(15, String.class, "hash", false, "HASH");
        /**
         * Declared as boxed Boolean so that a NULL column round-trips as null.
         */
        public final static Property Active = new Property(16, Boolean.class, "active", false, "ACTIVE");
    };

    /**
     * Used to attach loaded entities and to reach FormVersionDao for deep loads. It is null when
     * the one-argument constructor is used, and attachEntity then leaves entities detached.
     */
    private DaoSession daoSession;

    /**
     * Built lazily once, then reused with a fresh parameter on each call.
     */
    private Query<Field> formVersion_FieldsQuery;
    /**
     * Cached SELECT-with-join prefix, built on the first deep query.
     */
    private String selectDeep;

    public FieldDao(DaoConfig config) {
        super(config);
    }
    
    public FieldDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns declared NOT NULL must have a value on every insert. bindValues binds those
        // unconditionally and the nullable ones only when set.
        db.execSQL("CREATE TABLE " + constraint + "'FIELD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CREATED_AT' INTEGER NOT NULL ," + // 1: createdAt
                "'CODE' TEXT NOT NULL ," + // 2: code
                "'UUID' TEXT NOT NULL ," + // 3: uuid
                "'LABEL' TEXT," + // 4: label
                "'VALIDATION_RULE_JAVASCRIPT' TEXT," + // 5: validationRuleJavascript
                "'METADATA' TEXT," + // 6: metadata
                "'VISIBLE' INTEGER NOT NULL ," + // 7: visible
                "'VISIBLE_IF_EMPTY' INTEGER NOT NULL ," + // 8: visibleIfEmpty
                "'EDITABLE' INTEGER NOT NULL ," + // 9: editable
                "'SORT_ORDER' INTEGER NOT NULL ," + // 10: sortOrder
                "'PLACEHOLDER' TEXT," + // 11: placeholder
                "'FIELD_TYPE_CODE' TEXT NOT NULL ," + // 12: fieldTypeCode
                "'FORM_VERSION_ID' INTEGER," + // 13: formVersionId
                "'FORM_VERSION_UUID' TEXT," + // 14: formVersionUuid
                "'HASH' TEXT," + // 15: hash
                "'ACTIVE' INTEGER);"); // 16: active
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is true, a missing table does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FIELD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Field entity) {
        // The statement is reused, so it must be cleared first. Otherwise a nullable value skipped
        // below would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With no id, column 1 stays NULL and SQLite assigns the rowid of this INTEGER PRIMARY
            // KEY. updateKeyAfterInsert then copies that rowid back.
            stmt.bindLong(1, id);
        }
        // createdAt must be non-null here. getTime gives epoch milliseconds, which readEntity
        // turns back with new Date(long).
        stmt.bindLong(2, entity.getCreatedAt().getTime());
        stmt.bindString(3, entity.getCode());
        stmt.bindString(4, entity.getUuid());
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(5, label);
        }
 
        String validationRuleJavascript = entity.getValidationRuleJavascript();
        if (validationRuleJavascript != null) {
            stmt.bindString(6, validationRuleJavascript);
        }
 
        String metadata = entity.getMetadata();
        if (metadata != null) {
            stmt.bindString(7, metadata);
        }
        // Written as 1 or 0; on reading, any nonzero value is taken as true.
        stmt.bindLong(8, entity.getVisible() ? 1L: 0L);
        stmt.bindLong(9, entity.getVisibleIfEmpty() ? 1L: 0L);
        stmt.bindLong(10, entity.getEditable() ? 1L: 0L);
        stmt.bindLong(11, entity.getSortOrder());
 
        String placeholder = entity.getPlaceholder();
        if (placeholder != null) {
            stmt.bindString(12, placeholder);
        }
        stmt.bindString(13, entity.getFieldTypeCode());
 
        Long formVersionId = entity.getFormVersionId();
        if (formVersionId != null) {
            stmt.bindLong(14, formVersionId);
        }
 
        String formVersionUuid = entity.getFormVersionUuid();
        if (formVersionUuid != null) {
            stmt.bindString(15, formVersionUuid);
        }
 
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(16, hash);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // A null active leaves the column NULL, which stays distinct from 0.
            stmt.bindLong(17, active ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(Field entity) {
        super.attachEntity(entity);
        // Gives the entity its session so that its active-entity methods and lazy form version
        // loading work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns a null key when the id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Field readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column, so the same code can read Field
        // columns that sit later in a joined row. Columns declared NOT NULL are read without
        // isNull checks. active is mapped three ways: NULL becomes null, 0 becomes false and any
        // other value becomes true.
        Field entity = new Field( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new Date(cursor.getLong(offset + 1)), // createdAt
            cursor.getString(offset + 2), // code
            cursor.getString(offset + 3), // uuid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // label
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // validationRuleJavascript
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // metadata
            cursor.getShort(offset + 7) != 0, // visible
            cursor.getShort(offset + 8) != 0, // visibleIfEmpty
            cursor.getShort(offset + 9) != 0, // editable
            cursor.getInt(offset + 10), // sortOrder
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // placeholder
            cursor.getString(offset + 12), // fieldTypeCode
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // formVersionId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // formVersionUuid
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // hash
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0 // active
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Field entity, int offset) {
        // Refills an existing instance in place, for example on refresh, using the same column
        // mapping as the constructing form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreatedAt(new Date(cursor.getLong(offset + 1)));
        entity.setCode(cursor.getString(offset + 2));
        entity.setUuid(cursor.getString(offset + 3));
        entity.setLabel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValidationRuleJavascript(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMetadata(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVisible(cursor.getShort(offset + 7) != 0);
        entity.setVisibleIfEmpty(cursor.getShort(offset + 8) != 0);
        entity.setEditable(cursor.getShort(offset + 9) != 0);
        entity.setSortOrder(cursor.getInt(offset + 10));
        entity.setPlaceholder(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFieldTypeCode(cursor.getString(offset + 12));
        entity.setFormVersionId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setFormVersionUuid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setHash(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setActive(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Field entity, long rowId) {
        // Copies the SQLite-assigned rowid into the entity so that later updates and deletes
        // address the right row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Field entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    
    /** Internal query to resolve the "fields" to-many relationship of FormVersion. */
    @SuppressWarnings("unchecked")
    public List<Field> _queryFormVersion_Fields(Long formVersionId) {
        // The lock guards only the one-time build of the shared query.
        synchronized (this) {
            if (formVersion_FieldsQuery == null) {
                QueryBuilder<Field> queryBuilder = queryBuilder();
                // The null is only a placeholder. setParameter(0, ...) binds the real form version
                // id on each call.
                queryBuilder.where(Properties.FormVersionId.eq(null));
                // Results come back in SORT_ORDER ascending.
                queryBuilder.orderRaw("SORT_ORDER ASC");
                formVersion_FieldsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread copy, so binding the parameter here does not
        // disturb other threads using the same query.
        Query<Field> query = formVersion_FieldsQuery.forCurrentThread();
        query.setParameter(0, formVersionId);
        return query.list();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Builds a string of the form "SELECT T.columns, T0.columns FROM FIELD T LEFT JOIN
            // FORM_VERSION T0 ON ..." with a trailing space, so a WHERE clause can be appended
            // directly. The LEFT JOIN keeps fields that have no linked form version; their T0
            // columns come back NULL.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getFormVersionDao().getAllColumns());
            builder.append(" FROM FIELD T");
            builder.append(" LEFT JOIN FORM_VERSION T0 ON T.'FORM_VERSION_ID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Field loadCurrentDeep(Cursor cursor, boolean lock) {
        // Field's columns occupy the first getAllColumns().length positions of each row, so
        // FormVersion's columns start right after them. With Field's 17 columns, for example,
        // FormVersion is read from offset 17.
        Field entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        FormVersion formVersion = loadCurrentOther(daoSession.getFormVersionDao(), cursor, offset);
        // setFormVersion also sets formVersionId and the resolved key, so a later getFormVersion
        // does not query again.
        entity.setFormVersion(formVersion);

        return entity;    
    }

    public Field loadDeep(Long key) {
        // Requires the table to have exactly one primary key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as a string argument to the T primary key equality clause.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this call loads a single entity outside any bulk lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the exception thrown above.
            cursor.close();
        }
    }
    

    /** Reads all available rows from the given cursor and returns a list of new Field objects. */
    public List<Field> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Field> list = new ArrayList<Field>(count);
        
        if (cursor.moveToFirst()) {
            // Locks the identity scope once for the whole batch and reserves room for every row.
            // Each row is then loaded with lock set to false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally ensures a failing row does not leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor yields an empty list.
        return list;
    }
    
    protected List<Field> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Field> queryDeep(String where, String... selectionArg) {
        // where is appended as raw text after the select prefix. It should therefore begin with
        // WHERE or another clause and refer to the T and T0 aliases. selectionArg values bind to
        // its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
