/*
 * Holds one DAO for each of the twenty entities of the messaging schema, all bound to one database
 * and one identity-scope choice. For each entity the constructor copies the DaoConfig from the
 * master's map, gives the copy its own identity scope, builds the DAO from that copy with this
 * session, and registers the DAO under its entity class, in that order. DAOs built this way can
 * hand the session to the entities they attach, as ConversationDao.attachEntity does, which is how
 * entity relation getters reach other DAOs. clear empties the cached scopes, and the getters
 * return the same DAO instances for the session's whole life.
 */
package com.tordevio.sdk.messaging.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each gets this session's own identity scope, so
     * two sessions do not share cached entities.
     */
    private final DaoConfig formDaoConfig;
    private final DaoConfig formVersionDaoConfig;
    private final DaoConfig fieldDaoConfig;
    private final DaoConfig txDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig transactionResponseFormDaoConfig;
    private final DaoConfig newsFeedDaoConfig;
    private final DaoConfig newsItemDaoConfig;
    private final DaoConfig videoLibraryDaoConfig;
    private final DaoConfig videoDaoConfig;
    private final DaoConfig videoEventDaoConfig;
    private final DaoConfig motionAgreementDaoConfig;
    private final DaoConfig navigationAgreementDaoConfig;
    private final DaoConfig screenDaoConfig;
    private final DaoConfig todoCompletionDaoConfig;
    private final DaoConfig routeActivityDaoConfig;
    private final DaoConfig routePreferenceDaoConfig;
    private final DaoConfig workflowDaoConfig;
    private final DaoConfig loadChangeDaoConfig;

    /**
     * Built once in the constructor and final, so each getter returns the same DAO on every call.
     */
    private final FormDao formDao;
    private final FormVersionDao formVersionDao;
    private final FieldDao fieldDao;
    private final TxDao txDao;
    private final ConversationDao conversationDao;
    private final ContactDao contactDao;
    private final TransactionResponseFormDao transactionResponseFormDao;
    private final NewsFeedDao newsFeedDao;
    private final NewsItemDao newsItemDao;
    private final VideoLibraryDao videoLibraryDao;
    private final VideoDao videoDao;
    private final VideoEventDao videoEventDao;
    private final MotionAgreementDao motionAgreementDao;
    private final NavigationAgreementDao navigationAgreementDao;
    private final ScreenDao screenDao;
    private final TodoCompletionDao todoCompletionDao;
    private final RouteActivityDao routeActivityDao;
    private final RoutePreferenceDao routePreferenceDao;
    private final WorkflowDao workflowDao;
    private final LoadChangeDao loadChangeDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched, so several sessions with different scope
        // types can come from one DaoMaster; a DAO class not registered in DaoMaster makes get
        // return null and this line throw.
        formDaoConfig = daoConfigMap.get(FormDao.class).clone();
        // The scope is set before the DAO is built below because the DAO takes its scope from this
        // config when constructed. With IdentityScopeType.Session, loading id 5 twice through
        // formDao returns the same Form object; with None each load builds a new one.
        formDaoConfig.initIdentityScope(type);

        formVersionDaoConfig = daoConfigMap.get(FormVersionDao.class).clone();
        formVersionDaoConfig.initIdentityScope(type);

        fieldDaoConfig = daoConfigMap.get(FieldDao.class).clone();
        fieldDaoConfig.initIdentityScope(type);

        txDaoConfig = daoConfigMap.get(TxDao.class).clone();
        txDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        transactionResponseFormDaoConfig = daoConfigMap.get(TransactionResponseFormDao.class).clone();
        transactionResponseFormDaoConfig.initIdentityScope(type);

        newsFeedDaoConfig = daoConfigMap.get(NewsFeedDao.class).clone();
        newsFeedDaoConfig.initIdentityScope(type);

        newsItemDaoConfig = daoConfigMap.get(NewsItemDao.class).clone();
        newsItemDaoConfig.initIdentityScope(type);

        videoLibraryDaoConfig = daoConfigMap.get(VideoLibraryDao.class).clone();
        videoLibraryDaoConfig.initIdentityScope(type);

        videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoDaoConfig.initIdentityScope(type);

        videoEventDaoConfig = daoConfigMap.get(VideoEventDao.class).clone();
        videoEventDaoConfig.initIdentityScope(type);

        motionAgreementDaoConfig = daoConfigMap.get(MotionAgreementDao.class).clone();
        motionAgreementDaoConfig.initIdentityScope(type);

        navigationAgreementDaoConfig = daoConfigMap.get(NavigationAgreementDao.class).clone();
        navigationAgreementDaoConfig.initIdentityScope(type);

        screenDaoConfig = daoConfigMap.get(ScreenDao.class).clone();
        screenDaoConfig.initIdentityScope(type);

        todoCompletionDaoConfig = daoConfigMap.get(TodoCompletionDao.class).clone();
        todoCompletionDaoConfig.initIdentityScope(type);

        routeActivityDaoConfig = daoConfigMap.get(RouteActivityDao.class).clone();
        routeActivityDaoConfig.initIdentityScope(type);

        routePreferenceDaoConfig = daoConfigMap.get(RoutePreferenceDao.class).clone();
        routePreferenceDaoConfig.initIdentityScope(type);

        workflowDaoConfig = daoConfigMap.get(WorkflowDao.class).clone();
        workflowDaoConfig.initIdentityScope(type);

        loadChangeDaoConfig = daoConfigMap.get(LoadChangeDao.class).clone();
        loadChangeDaoConfig.initIdentityScope(type);


        // Each DAO receives this session, which it can pass on to the entities it attaches.
        formDao = new FormDao(formDaoConfig, this);
        formVersionDao = new FormVersionDao(formVersionDaoConfig, this);
        fieldDao = new FieldDao(fieldDaoConfig, this);
        txDao = new TxDao(txDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        transactionResponseFormDao = new TransactionResponseFormDao(transactionResponseFormDaoConfig, this);
        newsFeedDao = new NewsFeedDao(newsFeedDaoConfig, this);
        newsItemDao = new NewsItemDao(newsItemDaoConfig, this);
        videoLibraryDao = new VideoLibraryDao(videoLibraryDaoConfig, this);
        videoDao = new VideoDao(videoDaoConfig, this);
        videoEventDao = new VideoEventDao(videoEventDaoConfig, this);
        motionAgreementDao = new MotionAgreementDao(motionAgreementDaoConfig, this);
        navigationAgreementDao = new NavigationAgreementDao(navigationAgreementDaoConfig, this);
        screenDao = new ScreenDao(screenDaoConfig, this);
        todoCompletionDao = new TodoCompletionDao(todoCompletionDaoConfig, this);
        routeActivityDao = new RouteActivityDao(routeActivityDaoConfig, this);
        routePreferenceDao = new RoutePreferenceDao(routePreferenceDaoConfig, this);
        workflowDao = new WorkflowDao(workflowDaoConfig, this);
        loadChangeDao = new LoadChangeDao(loadChangeDaoConfig, this);

        // Maps each entity class to its DAO so the base session's generic calls, such as
        // insert(entity) or load(Class, key), can find the right DAO.
        registerDao(Form.class, formDao);
        registerDao(FormVersion.class, formVersionDao);
        registerDao(Field.class, fieldDao);
        registerDao(Tx.class, txDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(Contact.class, contactDao);
        registerDao(TransactionResponseForm.class, transactionResponseFormDao);
        registerDao(NewsFeed.class, newsFeedDao);
        registerDao(NewsItem.class, newsItemDao);
        registerDao(VideoLibrary.class, videoLibraryDao);
        registerDao(Video.class, videoDao);
        registerDao(VideoEvent.class, videoEventDao);
        registerDao(MotionAgreement.class, motionAgreementDao);
        registerDao(NavigationAgreement.class, navigationAgreementDao);
        registerDao(Screen.class, screenDao);
        registerDao(TodoCompletion.class, todoCompletionDao);
        registerDao(RouteActivity.class, routeActivityDao);
        registerDao(RoutePreference.class, routePreferenceDao);
        registerDao(Workflow.class, workflowDao);
        registerDao(LoadChange.class, loadChangeDao);
    }
    
    /**
     * Drops every cached entity of this session; instances already handed out keep their state,
     * but a later load builds fresh ones from the database.
     */
    public void clear() {
        formDaoConfig.getIdentityScope().clear();
        formVersionDaoConfig.getIdentityScope().clear();
        fieldDaoConfig.getIdentityScope().clear();
        txDaoConfig.getIdentityScope().clear();
        conversationDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        transactionResponseFormDaoConfig.getIdentityScope().clear();
        newsFeedDaoConfig.getIdentityScope().clear();
        newsItemDaoConfig.getIdentityScope().clear();
        videoLibraryDaoConfig.getIdentityScope().clear();
        videoDaoConfig.getIdentityScope().clear();
        videoEventDaoConfig.getIdentityScope().clear();
        motionAgreementDaoConfig.getIdentityScope().clear();
        navigationAgreementDaoConfig.getIdentityScope().clear();
        screenDaoConfig.getIdentityScope().clear();
        todoCompletionDaoConfig.getIdentityScope().clear();
        routeActivityDaoConfig.getIdentityScope().clear();
        routePreferenceDaoConfig.getIdentityScope().clear();
        workflowDaoConfig.getIdentityScope().clear();
        loadChangeDaoConfig.getIdentityScope().clear();
    }

    /**
     * DAOs returned by different sessions keep separate caches, so an entity changed through one
     * session is not seen in another session's cached copy.
     */
    public FormDao getFormDao() {
        return formDao;
    }

    public FormVersionDao getFormVersionDao() {
        return formVersionDao;
    }

    public FieldDao getFieldDao() {
        return fieldDao;
    }

    public TxDao getTxDao() {
        return txDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public TransactionResponseFormDao getTransactionResponseFormDao() {
        return transactionResponseFormDao;
    }

    public NewsFeedDao getNewsFeedDao() {
        return newsFeedDao;
    }

    public NewsItemDao getNewsItemDao() {
        return newsItemDao;
    }

    public VideoLibraryDao getVideoLibraryDao() {
        return videoLibraryDao;
    }

    public VideoDao getVideoDao() {
        return videoDao;
    }

    public VideoEventDao getVideoEventDao() {
        return videoEventDao;
    }

    public MotionAgreementDao getMotionAgreementDao() {
        return motionAgreementDao;
    }

    public NavigationAgreementDao getNavigationAgreementDao() {
        return navigationAgreementDao;
    }

    public ScreenDao getScreenDao() {
        return screenDao;
    }

    public TodoCompletionDao getTodoCompletionDao() {
        return todoCompletionDao;
    }

    public RouteActivityDao getRouteActivityDao() {
        return routeActivityDao;
    }

    public RoutePreferenceDao getRoutePreferenceDao() {
        return routePreferenceDao;
    }

    public WorkflowDao getWorkflowDao() {
        return workflowDao;
    }

    public LoadChangeDao getLoadChangeDao() {
        return loadChangeDao;
    }

}
