/*
 * Sets up the greenDAO database for three entity tables: document pages, documents and rescan
 * requests. The static helpers create or drop all three tables. OpenHelper creates them when the
 * database is first opened at SCHEMA_VERSION. DevOpenHelper handles any version change by dropping
 * and recreating every table, which discards all stored rows. An instance registers the three DAO
 * classes and hands out DaoSession objects built from their configurations.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created with an older
     * number.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DocumentPageDao.createTable(db, ifNotExists);
        DocumentDao.createTable(db, ifNotExists);
        RescanRequestDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DocumentPageDao.dropTable(db, ifExists);
        DocumentDao.dropTable(db, ifExists);
        RescanRequestDao.dropTable(db, ifExists);
    }
    
    /**
     * onUpgrade is left to subclasses, so only DevOpenHelper here can be instantiated.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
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
            // Every document, page and rescan request stored locally is deleted here, whatever the
            // two version numbers are.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each DAO class must be registered here so that its configuration appears in daoConfigMap,
     * which every new session reads.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DocumentPageDao.class);
        registerDaoClass(DocumentDao.class);
        registerDaoClass(RescanRequestDao.class);
    }

    @Override
    public DaoSession newSession() {
        // By default, entities loaded through one session are cached per session by primary key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
