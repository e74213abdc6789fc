package com.tordevio.sdk.loads.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Changing this number runs onUpgrade on existing installs. With DevOpenHelper that wipes all
     * stored loads, workflow actions, paychecks, todos and the truck.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        LoadDao.createTable(db, ifNotExists);
        WorkflowActionDao.createTable(db, ifNotExists);
        LineItemDao.createTable(db, ifNotExists);
        TodoDao.createTable(db, ifNotExists);
        TruckDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        LoadDao.dropTable(db, ifExists);
        WorkflowActionDao.dropTable(db, ifExists);
        LineItemDao.dropTable(db, ifExists);
        TodoDao.dropTable(db, ifExists);
        TruckDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // SQLiteOpenHelper compares SCHEMA_VERSION with the version stored in the file, then
            // calls onCreate for a new file or onUpgrade for a lower stored version; OpenHelper
            // leaves onUpgrade to its subclasses.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false: the file is new, so the tables cannot exist yet and a plain CREATE TABLE is
            // used.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Creating the tables again right after the drop leaves the database with empty tables
            // rather than none.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(LoadDao.class);
        registerDaoClass(WorkflowActionDao.class);
        registerDaoClass(LineItemDao.class);
        registerDaoClass(TodoDao.class);
        registerDaoClass(TruckDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope means that loading the same key twice within one DaoSession returns the
        // same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
