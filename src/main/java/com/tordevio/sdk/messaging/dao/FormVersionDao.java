/*
 * Maps FormVersion entities to and from the FORM_VERSION SQLite table for greenDAO, following the
 * same rules as the Form mapping. Each Properties index matches a column's position in
 * createTable, its bind position minus one, and its cursor offset. Booleans are stored as 1 or 0,
 * dates as epoch milliseconds, and null fields as NULL. The DAO also holds one lazily built,
 * parameterised query that lists the versions whose FORM_ID equals a given form id; Form uses it
 * for its versions relation. Entities passed to attachEntity receive this DAO's session, which
 * lets them load their form and fields.
 */
package com.tordevio.sdk.messaging.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "FORM_VERSION".
 */
public class FormVersionDao extends AbstractDao<FormVersion, Long> {

    /**
     * createTable and dropTable spell this name out again as a literal.
     */
    public static final String TABLENAME = "FORM_VERSION";

    /**
     * Properties of entity FormVersion.<br/>
     * Properties can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key, mapped to the INTEGER PRIMARY KEY column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Active = new Property(4, Boolean.class, "active", false, "ACTIVE");
        /**
         * Holds the _id of a FORM row. createTable declares no foreign key, so SQL itself does not
         * check that the form exists.
         */
        public final static Property FormId = new Property(5, Long.class, "formId", false, "FORM_ID");
        /**
         * Stored separately from FORM_ID as plain text. A version can hold a form uuid before its
         * FORM_ID is set.
         */
        public final static Property FormUuid = new Property(6, String.class, "formUuid", false, "FORM_UUID");
        public final static Property VisibilityJavascript = new Property(7, String.class, "visibilityJavascript", false, "VISIBILITY_JAVASCRIPT");
        public final static Property SerializationJavascript = new Property(8, String.class, "serializationJavascript", false, "SERIALIZATION_JAVASCRIPT");
        public final static Property CreatedAt = new Property(9, Date.class, "createdAt", false, "CREATED_AT");
    };

    /**
     * Null when the one-argument constructor is used. Entities attached through such a DAO then
     * get a null session and cannot resolve relations.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then shared by all threads; each call takes its own per-thread
     * copy before setting the parameter.
     */
    private Query<FormVersion> form_FormVersionsQuery;

    public FormVersionDao(DaoConfig config) {
        super(config);
    }
    
    public FormVersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Chooses between silently skipping an existing table and letting execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order is what readEntity relies on, from _id at offset 0 to CREATED_AT at
        // offset 9.
        db.execSQL("CREATE TABLE " + constraint + "'FORM_VERSION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'HASH' TEXT," + // 2: hash
                "'NAME' TEXT," + // 3: name
                "'ACTIVE' INTEGER," + // 4: active
                "'FORM_ID' INTEGER," + // 5: formId
                "'FORM_UUID' TEXT," + // 6: formUuid
                "'VISIBILITY_JAVASCRIPT' TEXT," + // 7: visibilityJavascript
                "'SERIALIZATION_JAVASCRIPT' TEXT," + // 8: serializationJavascript
                "'CREATED_AT' INTEGER);"); // 9: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FORM_VERSION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FormVersion entity) {
        // Needed because null fields below are left unbound. Without clearing, a reused statement
        // would keep the previous entity's value in those slots.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id lets SQLite choose the row id on insert, which updateKeyAfterInsert
            // writes back.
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
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // false binds 0 rather than nothing, so an inactive version is stored as 0 and can be
            // matched by a query on Active equal to false.
            stmt.bindLong(5, active ? 1L: 0L);
        }
 
        Long formId = entity.getFormId();
        if (formId != null) {
            // Only a set form id is bound; a version with no form yet stores NULL here.
            stmt.bindLong(6, formId);
        }
 
        String formUuid = entity.getFormUuid();
        if (formUuid != null) {
            stmt.bindString(7, formUuid);
        }
 
        String visibilityJavascript = entity.getVisibilityJavascript();
        if (visibilityJavascript != null) {
            stmt.bindString(8, visibilityJavascript);
        }
 
        String serializationJavascript = entity.getSerializationJavascript();
        if (serializationJavascript != null) {
            stmt.bindString(9, serializationJavascript);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as epoch milliseconds: a Date of 1500 ms is written as 1500.
            stmt.bindLong(10, createdAt.getTime());
        }
    }

    @Override
    protected void attachEntity(FormVersion entity) {
        super.attachEntity(entity);
        // Gives the entity the session, so relation getters such as getForm and getFields can
        // reach other DAOs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts all reads when this entity's columns do not start at column 0 of the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FormVersion readEntity(Cursor cursor, int offset) {
        // Column values go to FormVersion's ten-argument constructor by position. The result has
        // no session until the base class attaches it.
        FormVersion entity = new FormVersion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // active
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // formId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // formUuid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // visibilityJavascript
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // serializationJavascript
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // createdAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FormVersion entity, int offset) {
        // Refreshes an existing instance field by field. Setting formId here does not clear a form
        // that getForm already cached; getForm loads again only when the key changes.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActive(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setFormId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFormUuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVisibilityJavascript(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSerializationJavascript(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreatedAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FormVersion entity, long rowId) {
        // Copies the SQLite row id from the insert into the entity so later updates and deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FormVersion entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update calls, which FormVersion.update and completeInactive rely on.
        return true;
    }
    
    /** Internal query to resolve the "formVersions" to-many relationship of Form. */
    public List<FormVersion> _queryForm_FormVersions(Long formId) {
        // Locking the DAO makes concurrent first callers build the shared query only once.
        synchronized (this) {
            if (form_FormVersionsQuery == null) {
                QueryBuilder<FormVersion> queryBuilder = queryBuilder();
                // eq(null) adds a placeholder for parameter 0. The real form id is set on the
                // per-thread copy, so the shared query never holds a caller's value.
                queryBuilder.where(Properties.FormId.eq(null));
                form_FormVersionsQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps a parameter set by one thread from being seen by another
        // thread's query.
        Query<FormVersion> query = form_FormVersionsQuery.forCurrentThread();
        query.setParameter(0, formId);
        // greenDAO 2 answers an empty result with the immutable EMPTY_LIST; the owners cache this
        // list and callers add to it, so a mutable copy is returned.
        return new ArrayList<FormVersion>(query.list());
    }

}
