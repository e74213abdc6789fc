/*
 * Gives one unit of work its own set of the five DAOs. For each DAO, the constructor copies the
 * shared configuration from the map DaoMaster filled, sets the identity scope type on the copy and
 * builds the DAO over it, so caches of loaded entities are not shared between sessions.
 * registerDao then maps each entity class to its DAO for the session's generic methods.
 */
package com.tordevio.sdk.loads.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig loadDaoConfig;
    private final DaoConfig workflowActionDaoConfig;
    private final DaoConfig lineItemDaoConfig;
    private final DaoConfig todoDaoConfig;
    private final DaoConfig truckDaoConfig;

    private final LoadDao loadDao;
    private final WorkflowActionDao workflowActionDao;
    private final LineItemDao lineItemDao;
    private final TodoDao todoDao;
    private final TruckDao truckDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone gives this session its own DaoConfig. get returns null for a DAO class DaoMaster
        // did not register, and clone then throws NullPointerException.
        loadDaoConfig = daoConfigMap.get(LoadDao.class).clone();
        loadDaoConfig.initIdentityScope(type);

        workflowActionDaoConfig = daoConfigMap.get(WorkflowActionDao.class).clone();
        workflowActionDaoConfig.initIdentityScope(type);

        lineItemDaoConfig = daoConfigMap.get(LineItemDao.class).clone();
        lineItemDaoConfig.initIdentityScope(type);

        todoDaoConfig = daoConfigMap.get(TodoDao.class).clone();
        todoDaoConfig.initIdentityScope(type);

        truckDaoConfig = daoConfigMap.get(TruckDao.class).clone();
        truckDaoConfig.initIdentityScope(type);

        loadDao = new LoadDao(loadDaoConfig, this);
        workflowActionDao = new WorkflowActionDao(workflowActionDaoConfig, this);
        lineItemDao = new LineItemDao(lineItemDaoConfig, this);
        todoDao = new TodoDao(todoDaoConfig, this);
        truckDao = new TruckDao(truckDaoConfig, this);

        // Lets the session's insert, update, delete and load calls that take an entity or an
        // entity class find the matching DAO.
        registerDao(Load.class, loadDao);
        registerDao(WorkflowAction.class, workflowActionDao);
        registerDao(LineItem.class, lineItemDao);
        registerDao(Todo.class, todoDao);
        registerDao(Truck.class, truckDao);
    }
    
    /**
     * Empties the five identity scopes, so entities cached in this session are read again from the
     * database on the next load.
     */
    public void clear() {
        loadDaoConfig.getIdentityScope().clear();
        workflowActionDaoConfig.getIdentityScope().clear();
        lineItemDaoConfig.getIdentityScope().clear();
        todoDaoConfig.getIdentityScope().clear();
        truckDaoConfig.getIdentityScope().clear();
    }

    public LoadDao getLoadDao() {
        return loadDao;
    }

    public WorkflowActionDao getWorkflowActionDao() {
        return workflowActionDao;
    }

    public LineItemDao getLineItemDao() {
        return lineItemDao;
    }

    public TodoDao getTodoDao() {
        return todoDao;
    }

    public TruckDao getTruckDao() {
        return truckDao;
    }

}
