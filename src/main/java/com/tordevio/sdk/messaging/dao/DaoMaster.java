/*
 * Builds the whole messaging schema. createAllTables and dropAllTables run the create or drop of
 * each of the twenty entity tables, and the OpenHelper classes call them from SQLiteOpenHelper's
 * lifecycle. The DaoMaster constructor registers each DAO class for an open database, and
 * newSession builds a DaoSession from those registered configs. SCHEMA_VERSION is passed to
 * SQLiteOpenHelper, so raising it makes Android call onUpgrade on databases created with the lower
 * number.
 */
package com.tordevio.sdk.messaging.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs of the messaging database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        FormDao.createTable(db, ifNotExists);
        FormVersionDao.createTable(db, ifNotExists);
        FieldDao.createTable(db, ifNotExists);
        TxDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        TransactionResponseFormDao.createTable(db, ifNotExists);
        NewsFeedDao.createTable(db, ifNotExists);
        NewsItemDao.createTable(db, ifNotExists);
        VideoLibraryDao.createTable(db, ifNotExists);
        VideoDao.createTable(db, ifNotExists);
        VideoEventDao.createTable(db, ifNotExists);
        MotionAgreementDao.createTable(db, ifNotExists);
        NavigationAgreementDao.createTable(db, ifNotExists);
        ScreenDao.createTable(db, ifNotExists);
        TodoCompletionDao.createTable(db, ifNotExists);
        RouteActivityDao.createTable(db, ifNotExists);
        RoutePreferenceDao.createTable(db, ifNotExists);
        WorkflowDao.createTable(db, ifNotExists);
        LoadChangeDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a table that is already gone is skipped rather than failing the
        // whole drop.
        FormDao.dropTable(db, ifExists);
        FormVersionDao.dropTable(db, ifExists);
        FieldDao.dropTable(db, ifExists);
        TxDao.dropTable(db, ifExists);
        ConversationDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        TransactionResponseFormDao.dropTable(db, ifExists);
        NewsFeedDao.dropTable(db, ifExists);
        NewsItemDao.dropTable(db, ifExists);
        VideoLibraryDao.dropTable(db, ifExists);
        VideoDao.dropTable(db, ifExists);
        VideoEventDao.dropTable(db, ifExists);
        MotionAgreementDao.dropTable(db, ifExists);
        NavigationAgreementDao.dropTable(db, ifExists);
        ScreenDao.dropTable(db, ifExists);
        TodoCompletionDao.dropTable(db, ifExists);
        RouteActivityDao.dropTable(db, ifExists);
        RoutePreferenceDao.dropTable(db, ifExists);
        WorkflowDao.dropTable(db, ifExists);
        LoadChangeDao.dropTable(db, ifExists);
    }

    /**
     * Leaves onUpgrade unimplemented, so each concrete helper must decide how to move an existing
     * database to a new schema version.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false because onCreate runs only for a new, empty database; a table that already
            // existed would make this call fail instead of being skipped.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true tolerates a table the old schema never had, e.g. one added in the new
            // version; onCreate then rebuilds every table empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * The config map that DaoSession reads is keyed by DAO class, so the order of these
     * registrations has no effect on lookup.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FormDao.class);
        registerDaoClass(FormVersionDao.class);
        registerDaoClass(FieldDao.class);
        registerDaoClass(TxDao.class);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(TransactionResponseFormDao.class);
        registerDaoClass(NewsFeedDao.class);
        registerDaoClass(NewsItemDao.class);
        registerDaoClass(VideoLibraryDao.class);
        registerDaoClass(VideoDao.class);
        registerDaoClass(VideoEventDao.class);
        registerDaoClass(MotionAgreementDao.class);
        registerDaoClass(NavigationAgreementDao.class);
        registerDaoClass(ScreenDao.class);
        registerDaoClass(TodoCompletionDao.class);
        registerDaoClass(RouteActivityDao.class);
        registerDaoClass(RoutePreferenceDao.class);
        registerDaoClass(WorkflowDao.class);
        registerDaoClass(LoadChangeDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so loading the same key twice through
        // one session returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets a caller choose another scope, e.g. IdentityScopeType.None for no entity cache.
        return new DaoSession(db, type, daoConfigMap);
    }

}
