/*
 * Holds one DAO for each of the three entity types, each with its own copy of the master's
 * configuration and an identity scope of the requested type. It registers each DAO under its
 * entity class so the base session can route generic operations. clear() empties the three
 * identity scopes without touching the database.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig documentPageDaoConfig;
    private final DaoConfig documentDaoConfig;
    private final DaoConfig rescanRequestDaoConfig;

    private final DocumentPageDao documentPageDao;
    private final DocumentDao documentDao;
    private final RescanRequestDao rescanRequestDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The shared configuration is cloned so that each session gets its own identity scope
        // rather than sharing cached entities with other sessions.
        documentPageDaoConfig = daoConfigMap.get(DocumentPageDao.class).clone();
        documentPageDaoConfig.initIdentityScope(type);

        documentDaoConfig = daoConfigMap.get(DocumentDao.class).clone();
        documentDaoConfig.initIdentityScope(type);

        rescanRequestDaoConfig = daoConfigMap.get(RescanRequestDao.class).clone();
        rescanRequestDaoConfig.initIdentityScope(type);

        documentPageDao = new DocumentPageDao(documentPageDaoConfig, this);
        documentDao = new DocumentDao(documentDaoConfig, this);
        rescanRequestDao = new RescanRequestDao(rescanRequestDaoConfig, this);

        registerDao(DocumentPage.class, documentPageDao);
        registerDao(Document.class, documentDao);
        registerDao(RescanRequest.class, rescanRequestDao);
    }
    
    /**
     * Forgets every cached entity, so later queries build fresh objects from the database instead
     * of returning previously loaded instances.
     */
    public void clear() {
        documentPageDaoConfig.getIdentityScope().clear();
        documentDaoConfig.getIdentityScope().clear();
        rescanRequestDaoConfig.getIdentityScope().clear();
    }

    public DocumentPageDao getDocumentPageDao() {
        return documentPageDao;
    }

    public DocumentDao getDocumentDao() {
        return documentDao;
    }

    public RescanRequestDao getRescanRequestDao() {
        return rescanRequestDao;
    }

}
