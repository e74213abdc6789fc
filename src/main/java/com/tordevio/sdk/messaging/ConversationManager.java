/*
 * Stores messaging data in a greenDAO session and starts background synchronization with the
 * server. The data covers conversations and their transactions, news reads, video events,
 * agreements, route preferences, load changes, to-do completions and route activities. Most writes
 * run in an AsyncTask's doInBackground, and then, on the main thread, post an EventBus event, call
 * sync, or both. sync keeps at most one TreeSync thread, tracked in syncThread under
 * syncThreadLock. A request that arrives during a run with showCrouton true sets changeToSync, and
 * the SynchronizeEndedEvent handler clears the slot and starts one follow-up run. Sync success is
 * recorded in SharedPreferences named by the config's client key.
 */
package com.tordevio.sdk.messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.dao.Contact;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.DaoMaster;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.Form;
import com.tordevio.sdk.messaging.dao.FormDao;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.dao.FormVersionDao;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.messaging.dao.LoadChangeDao;
import com.tordevio.sdk.messaging.dao.MotionAgreement;
import com.tordevio.sdk.messaging.dao.MotionAgreementDao;
import com.tordevio.sdk.messaging.dao.NavigationAgreement;
import com.tordevio.sdk.messaging.dao.NewsFeed;
import com.tordevio.sdk.messaging.dao.NewsItem;
import com.tordevio.sdk.messaging.dao.NewsItemDao;
import com.tordevio.sdk.messaging.dao.RouteActivity;
import com.tordevio.sdk.messaging.dao.RoutePreference;
import com.tordevio.sdk.messaging.dao.RoutePreferenceDao;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.messaging.dao.TodoCompletion;
import com.tordevio.sdk.messaging.dao.TransactionResponseForm;
import com.tordevio.sdk.messaging.dao.Tx;
import com.tordevio.sdk.messaging.dao.TxDao;
import com.tordevio.sdk.messaging.dao.Video;
import com.tordevio.sdk.messaging.dao.VideoEvent;
import com.tordevio.sdk.messaging.dao.VideoLibrary;
import com.tordevio.sdk.messaging.dao.Workflow;
import com.tordevio.sdk.messaging.dao.WorkflowDao;
import com.tordevio.sdk.messaging.event.MarkedAsDeletedCompletedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsReadCompletedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsReadNewsCompletedEvent;
import com.tordevio.sdk.messaging.event.MotionAgreementSavedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.event.TodoCompletedEvent;
import com.tordevio.sdk.messaging.event.UnreadCountLoadedEvent;
import com.tordevio.sdk.messaging.event.UnreadNewsCountLoadedEvent;
import com.tordevio.sdk.messaging.event.VideoEventSavedEvent;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.messaging.forms.loader.ContactsLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionsLoader;
import com.tordevio.sdk.messaging.forms.loader.NewsFeedLoader;
import com.tordevio.sdk.messaging.forms.loader.NewsItemLoader;
import com.tordevio.sdk.messaging.forms.loader.RoutePreferencesLoader;
import com.tordevio.sdk.messaging.forms.loader.ScreenLoader;
import com.tordevio.sdk.messaging.forms.loader.TodoCompletionsLoader;
import com.tordevio.sdk.messaging.forms.loader.VideoLibraryLoader;
import com.tordevio.sdk.messaging.forms.loader.VideoLoader;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

public class ConversationManager {
    /**
     * SharedPreferences key holding the last successful sync time in milliseconds since the epoch;
     * an absent value or 0 is read as never synced.
     */
    public static final String FORMS_LAST_SYNCED = "FORMS_LAST_SYNCED";
    /**
     * SharedPreferences key for the boolean set after the first successful sync and removed by
     * destroyEverything.
     */
    public static final String HAS_FORMS_SYNCED = "HAS_FORMS_SYNCED";
    private static final String LOG_TAG = "com.tordevio.sdk.messaging.ConversationManager";

    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    /**
     * Session for the named messaging-session database; every DAO used by this class comes from
     * it, including the raw database that destroyEverything drops and recreates.
     */
    @Inject @Named("messaging-session") protected DaoSession mSession;

    /**
     * Used both as the Context for SharedPreferences and as the application handed to every
     * loader; its object graph injects this instance and builds the TreeSync.
     */
    protected InjectingApplication mApplication;
    /**
     * Runnable for sync threads; sync wraps this single instance in a new Thread on each start, so
     * any state it holds carries across runs.
     */
    protected TreeSync mController;
    protected Object syncThreadLock = new Object();
    protected Object changeToSyncLock = new Object();
    /**
     * Non-null while a sync thread is running; set by sync and cleared only by the
     * SynchronizeEndedEvent handler, so a run that never posts that event blocks all later starts.
     */
    protected Thread syncThread;
    /**
     * Set when a sync is requested while one is running; the SynchronizeEndedEvent handler
     * consumes it to start exactly one more run, however many requests arrived.
     */
    protected boolean changeToSync;

    public ConversationManager(InjectingApplication application) {
        mApplication = application;
        // Injection must come first: mEventBus and mSession are null until the object graph fills
        // them, and TreeSync and the register call below depend on them.
        mApplication.getObjectGraph().inject(this);

        mController =
            new TreeSync(mApplication.getObjectGraph());
        // Registered last so the onEvent handlers cannot fire before mController exists;
        // registration lasts for the object's lifetime, since nothing here unregisters.
        mEventBus.register(this);
    }

    /*
     * Utility querying methods
     */

    public List<Form> getForms() {
        // Returns every stored form, with no filter on display flags or current version.
        return mSession.getFormDao().loadAll();
    }

    /**
     * Scans the list from getResponseFormVersions in order and returns the first entry that is
     * both a chat form and supported, or null if none matches.
     */
    public FormVersion getResponseChatForm(Conversation conversation) {
        List<FormVersion> responseForms = getResponseFormVersions(conversation);
        for (FormVersion responseForm : responseForms) {
            if (responseForm.isChatForm() && responseForm.isSupported()) {
                return responseForm;
            }
        }
        return null;
    }

    /**
     * Picks the forms for a reply. If there is an outbound transaction, the forms come from its
     * response forms. Otherwise, if there is an inbound transaction, the result is a one-element
     * list with its form version. Otherwise it falls back to the forms for starting a new
     * conversation. For example, a conversation holding only one inbound transaction yields
     * exactly that transaction's form version.
     */
    public List<FormVersion> getResponseFormVersions(Conversation conversation) {
        Tx tx = conversation.getLastOutboundTransaction();
        Tx inboundTx = conversation.getLastInboundTransaction();
        if (tx != null) {
            return getResponseForms(tx);
        } else if (inboundTx != null) {
            LinkedList<FormVersion> forms = new LinkedList<FormVersion>();
            forms.add(inboundTx.getFormVersion());
            return forms;
        } else {
            return getNewConversationForms();
        }
    }

    /**
     * Drops unsupported forms, groups the rest by isChatForm and returns the false group. For
     * example, a chat form A, a supported plain form B and an unsupported plain form C give [B].
     * When no non-chat form is left, ImmutableListMultimap.get returns an empty list, not null.
     */
    public List<FormVersion> getResponseFormsIgnoreChat(Conversation conversation) {
        final List<FormVersion> responseForms = getResponseFormVersions(conversation);
        final Collection<FormVersion> supportedResponseForms = Collections2.filter(
                responseForms, new Predicate<FormVersion>() {
                    @Override
                    public boolean apply(FormVersion fv) {
                        return fv.isSupported();
                    }
                });

        ImmutableListMultimap<Boolean, FormVersion> filtered = Multimaps
                .index(supportedResponseForms, new Function<FormVersion, Boolean>() {
                    @Override
                    public Boolean apply(FormVersion formVersion) {
                        return formVersion.isChatForm();
                    }
                });
        supportedResponseForms.size();
        responseForms.size();
        return filtered.get(false);
    }

    /**
     * limit(1) with unique() yields the first matching form, or null when no form has this code.
     */
    public Form getFormByCode(String code) {
        return mSession.getFormDao().queryBuilder().where(FormDao.Properties.Code.eq(code)).limit(1)
                .unique();
    }

    /**
     * Looks up by primary key, so the result is one transaction or null.
     */
    public Tx getTxById(long id) {
        return mSession.getTxDao().queryBuilder().where(TxDao.Properties.Id.eq(id)).limit(1)
                .unique();
    }

    /**
     * Keeps the order of the transaction's response-form rows; a transaction with no response
     * forms gives an empty list.
     */
    public List<FormVersion> getResponseForms(Tx tx) {
        List<TransactionResponseForm> trfs = tx.getTransactionResponseForms();
        LinkedList<FormVersion> responseForms = new LinkedList<FormVersion>();
        for (TransactionResponseForm trf : trfs) {
            responseForms.add(trf.getFormVersion());
        }
        return responseForms;
    }

    /**
     * T is the alias greenDAO gives the FormVersion table in raw queries, so this selects only
     * form versions that are the current version of a form flagged for the send-message list.
     */
    public List<FormVersion> getNewConversationForms() {
        return mSession
                .getFormVersionDao()
                .queryRawCreate(
                        " INNER JOIN FORM F ON F.CURRENT_FORM_VERSION_ID = T._ID"
                                + " WHERE F.DISPLAY_IN_SEND_MESSAGE_LIST = 1").list();
    }

    public void saveNewConversation(FormFragment formFrag) {
        saveNewConversation(formFrag, null);
    }

    /**
     * The conversation row is inserted right away on the calling thread, and insert returns its
     * row id. The transaction is written later in the background with isNew true, so it becomes
     * the conversation's first transaction.
     */
    public void saveNewConversation(FormFragment formFrag, String relatedLoadReferenceCode) {
        FormVersion formVersion = formFrag.getFormVersion();
        JsonObject dataArchiveJson = formFrag.getValues();

        Conversation conversation = new Conversation();
        conversation.setUuid(UUID.randomUUID().toString());
        conversation.setActive(true);

        long conversationId = mSession.getConversationDao().insert(conversation);

        saveNewTx(conversationId, formVersion, dataArchiveJson, relatedLoadReferenceCode, null,
                true);
    }

    public void saveNewChat(String firstMessage, FormVersion chatFormVersion) {
        saveNewChat(firstMessage, chatFormVersion, null, null);
    }

    /**
     * Start a new conversation with a chat message.
     * 
     * @param message
     * @param chatFormVersion
     * @param relatedLoadReferenceCode
     * @param recipient
     */
    public void saveNewChat(String message, FormVersion chatFormVersion,
            String relatedLoadReferenceCode, Contact recipient) {
        // Currently without fieldvalue attachments (cheating)
        JsonObject dataArchiveJson = new JsonObject();
        // The archive holds one property keyed by the chat field's code, so chatFormVersion must
        // have a chat field; the same shape is built in saveChatReply.
        dataArchiveJson.addProperty(chatFormVersion.getChatField().getCode(), message);

        Conversation conversation = new Conversation();
        conversation.setUuid(UUID.randomUUID().toString());
        conversation.setActive(true);

        // Synchronous insert on the caller's thread, as in saveNewConversation; only the
        // transaction write is moved to the background.
        long conversationId = mSession.getConversationDao().insert(conversation);

        saveNewTx(conversationId, chatFormVersion, dataArchiveJson, relatedLoadReferenceCode,
                recipient, true);
    }

    public void saveReply(FormFragment formFrag, long lastTxFormVersionId, long conversationId) {
        saveReply(formFrag, lastTxFormVersionId, conversationId, null);
    }

    public void saveReply(JsonObject dataArchiveJson, long lastTxFormVersionId, long conversationId) {
        saveReply(dataArchiveJson, lastTxFormVersionId, conversationId, null);
    }

    /**
     * Save the reply during conversation to create Tx(sync it)
     * 
     * @param formFrag
     * @param lastTxFormVersionId
     * @param conversationId
     * @param relatedLoadReferenceCode
     */
    public void saveReply(FormFragment formFrag, long lastTxFormVersionId, long conversationId,
            String relatedLoadReferenceCode) {
        JsonObject dataArchiveJson = formFrag.getValues();
        // Only the form's values are taken here; the form version is reloaded by id in the
        // JsonObject overload.
        saveReply(dataArchiveJson, lastTxFormVersionId, conversationId, relatedLoadReferenceCode);
    }

    /**
     * Save the reply during conversation to create Tx(sync it)
     * 
     * @param dataArchiveJson
     * @param lastTxFormVersionId
     * @param conversationId
     * @param relatedLoadReferenceCode
     */
    public void saveReply(JsonObject dataArchiveJson, long lastTxFormVersionId, long conversationId,
            String relatedLoadReferenceCode) {
        FormVersionDao formVersionDao = mSession.getFormVersionDao();
        // load returns null for an unknown id; createTx then leaves the transaction without a form
        // version.
        FormVersion formVersion = formVersionDao.load(lastTxFormVersionId);

        // isNew false makes saveNewTxSync append the transaction to the loaded conversation
        // instead of marking it first.
        saveNewTx(conversationId, formVersion, dataArchiveJson, relatedLoadReferenceCode, null,
                false);
    }

    /**
     * Save the reply (Chat) during conversation to create Tx(sync it)
     * 
     * @param message
     * @param chatFormVersion
     * @param conversationId
     */
    public void saveChatReply(String message, FormVersion chatFormVersion, long conversationId) {
        saveChatReply(message, chatFormVersion, conversationId, null);
    }

    /**
     * Save the reply (Chat) during conversation to create Tx(sync it)
     * 
     * @param message
     * @param chatFormVersion
     * @param conversationId
     * @param relatedLoadReferenceCode
     */
    public void saveChatReply(String message, FormVersion chatFormVersion, long conversationId,
            String relatedLoadReferenceCode) {
        // Currently without fieldvalue attachments (cheating)
        JsonObject dataArchiveJson = new JsonObject();
        dataArchiveJson.addProperty(chatFormVersion.getChatField().getCode(), message);

        // Same path as saveReply, but the archive is built from the chat message instead of a form
        // fragment.
        saveNewTx(conversationId, chatFormVersion, dataArchiveJson, relatedLoadReferenceCode, null,
                false);
    }

    /** SaveTx */
    @SuppressLint("StaticFieldLeak")
    protected void saveNewTx(final long convId, final FormVersion fv,
            final JsonObject dataArchiveJson, final String relatedLoadReferenceCode,
            final Contact recipient, final boolean isNew) {
        // doInBackground does the database writes off the main thread. onPostExecute runs on the
        // main thread, starts or queues a sync, and then posts the saved transaction.
        new AsyncTask<Void, Void, Tx>() {
            @Override
            protected Tx doInBackground(Void... unused) {
                return saveNewTxSync(convId, fv, dataArchiveJson, relatedLoadReferenceCode,
                        recipient, isNew);
            }

            @Override
            protected void onPostExecute(Tx tx) {
                super.onPostExecute(tx);

                sync(true);
                mEventBus.post(new NewTransactionSavedEvent(tx));
            }
        }.execute();
    }

    /**
     * Loads the conversation, serializes the archive with TreeSync's shared Gson, inserts the
     * transaction, and updates the conversation's first and last transaction and last-activity
     * time. The transaction is returned even when the conversation id matches no row; it is then
     * saved unlinked.
     */
    protected Tx saveNewTxSync(final long convId, final FormVersion fv,
            final JsonObject dataArchiveJson, final String relatedLoadReferenceCode,
            final Contact recipient, final boolean isNew) {
        Conversation conversation = mSession.getConversationDao().load(convId);

        Tx tx = createTx(fv, TreeSync.sGson.toJson(dataArchiveJson), conversation);
        tx.setLoadReference(relatedLoadReferenceCode);

        if (recipient != null) {
            tx.setContact(recipient);
        }
        // Inserted before being linked so the transaction already has its row id when it is set as
        // the conversation's first or last transaction below.
        mSession.getTxDao().insert(tx);

        if (conversation != null) {
            if (isNew) {
                conversation.setFirstTransaction(tx);
            }
            conversation.setLastTransaction(tx);
            // The conversation's last-activity time copies the composedAt that createTx set, so
            // both carry the same instant.
            conversation.setLastTransactionAt(tx.getComposedAt());
            mSession.getConversationDao().update(conversation);

            // A new conversation is refreshed from the database. An existing one instead has the
            // transaction added to its cached list, so views holding that object see the reply
            // without a reload.
            if (isNew) {
                try {
                    // Refresh can throw
                    conversation.refresh();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error refreshing conversation: " + e.getMessage());
                }
            } else {
                // Add it to the already loaded conversation's transactions
                conversation.getTransactions().add(tx);
            }

        } else {
            Log.i(LOG_TAG, "Conversation is null, whats up?");
        }

        return tx;
    }

    /**
     * A null conversation returns early, and no MarkedAsReadCompletedEvent is posted.
     */
    public void markAsRead(final Conversation conversation) {
        if (conversation == null) {
            return;
        }
        List<Conversation> conversations = new ArrayList<Conversation>();
        conversations.add(conversation);
        markAsRead(conversations);
    }

    @SuppressLint("StaticFieldLeak")
    public void markAsRead(final List<Conversation> conversations) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {

                TxDao txDao = mSession.getTxDao();

                for (Conversation conversation : conversations) {
                    if (conversation == null) {
                        continue;
                    }

                    for (Tx tx : conversation.getTransactions()) {
                        tx.setReadAt(new Date());
                        tx.setHash(null);
                        txDao.update(tx);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // Get a new unread count and send out an update event
                int unreadCount;
                // Any exception or null from the count query falls back to 0, so the completion
                // event is always posted.
                try {
                    Integer count = getUnreadCount();
                    unreadCount = (count != null ? count : 0);
                } catch (Exception e) {
                    unreadCount = 0;
                    Log.i(mConfig.getTag(), "Error getting unread count: " + e.getMessage());
                }
                mEventBus.post(new MarkedAsReadCompletedEvent(unreadCount));
            }
        }.execute();
    }

    /**
     * A null list returns without starting the task or posting an event. Otherwise each
     * transaction is soft-deleted by setting deletedAt; rows are never removed.
     */
    @SuppressLint("StaticFieldLeak")
    public void markAsDeleted(final List<Conversation> conversations) {

        if (conversations == null) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                TxDao txDao = mSession.getTxDao();

                for (Conversation conversation : conversations) {

                    if (conversation == null) {
                        continue;
                    }

                    for (Tx tx : conversation.getTransactions()) {
                        tx.setDeletedAt(new Date());
                        tx.setHash(null);
                        txDao.update(tx);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // Get a new unread count and send out an update event
                Integer count = getUnreadCount();
                int unreadCount = (count == null ? 0 : count);
                mEventBus.post(new MarkedAsDeletedCompletedEvent(unreadCount));
            }
        }.execute();
    }

    /**
     * Wraps the single item in a list and reports the unread count for formCode afterward.
     */
    public void markNewsAsRead(final NewsItem newsItem, final String formCode) {
        List<NewsItem> newsItems = new ArrayList<NewsItem>();
        newsItems.add(newsItem);
        markNewsAsRead(newsItems, formCode);
    }

    @SuppressLint("StaticFieldLeak")
    public void markNewsAsRead(final List<NewsItem> newsItems, final String formCode) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                NewsItemDao newsItemDao = mSession.getNewsItemDao();

                for (NewsItem newsItem : newsItems) {
                    newsItem.setReadAt(new Date());
                    newsItem.setHash(null);
                    newsItemDao.update(newsItem);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                // Get a new unread count and send out an update event
                Integer count = getUnreadNewsCount(formCode);
                int unreadCount = (count == null ? 0 : count);
                mEventBus.post(new MarkedAsReadNewsCompletedEvent(unreadCount));
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void saveVideoEvent(final long videoId, final VideoEvent.Type videoEventType) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... unused) {

                // Load related video
                Video video =
                    mSession.getVideoDao().load(videoId);
                // An unknown video id skips both the update and the event insert, but
                // onPostExecute still posts VideoEventSavedEvent and starts a sync.
                if (video == null) {
                    return null;
                }

                // Update viewing progress
                if (videoEventType == VideoEvent.Type.PARTIAL) {
                    if (video.getProgress() < 0.5f) {
                        video.setProgress(0.5f);
                    }
                } else if (videoEventType == VideoEvent.Type.COMPLETE) {
                    video.setProgress(1.0f);
                }

                mSession.getVideoDao().update(video);

                // Create VideoEvent
                VideoEvent videoEvent = createVideoEvent(video, videoEventType);

                // Save videoEvent
                mSession.getVideoEventDao().insert(videoEvent);

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                mEventBus.post(new VideoEventSavedEvent());

                // Sync to server
                sync(true);
            }

        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void saveMotionAgreement(final String agreementText) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... unused) {

                // Create MotionAgreement
                MotionAgreement motionAgreement = createMotionAgreement(agreementText);

                // Save MotionAgreement
                mSession.getMotionAgreementDao().insert(motionAgreement);

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                mEventBus.post(new MotionAgreementSavedEvent());
            }

        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void clearMotionAgreements() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... unused) {

                MotionAgreementDao motionAgreementDao =
                        mSession.getMotionAgreementDao();
                // Only rows with clearedAt still null are matched, so agreements cleared earlier
                // keep their first timestamp.
                List<MotionAgreement> agreements =
                        motionAgreementDao.queryBuilder().where(
                                MotionAgreementDao.Properties.ClearedAt.isNull()).list();
                for (MotionAgreement agr : agreements) {
                    agr.setClearedAt(new Date());
                    agr.setHash(null);
                    motionAgreementDao.update(agr);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
            }

        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void saveRoutePreference(final String relatedLoadReferenceCode,
            final String preferenceHandle, final String analysisResult, final String
                                            routeDecision, final String routeLabel, final String
                                            route_uuid) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                // Look up an existing preference for this handle and load; the query returns 0-1 objects.
                QueryBuilder<RoutePreference> query = mSession.getRoutePreferenceDao().queryBuilder();
                // limit(1) means that if several rows share the handle and load, only the first
                // returned is updated.
                List<RoutePreference> existingPreferences = query.where(query.and(RoutePreferenceDao.Properties.PreferenceHandle.eq(preferenceHandle), RoutePreferenceDao.Properties.LoadReference.eq(relatedLoadReferenceCode))).limit(1).list();
                if (existingPreferences != null && existingPreferences.size() > 0) {
                    // update then
                    RoutePreference updatedPreference = existingPreferences.get(0);
                    Log.d(LOG_TAG, "Updating route preference...");

                    // when update, do not set created at date, just update updatedAt
                    updatedPreference.setUpdatedAt(new Date());
                    // An update changes only routeDecision and updatedAt. The analysis result,
                    // label and route uuid passed in are ignored, and the values from creation are
                    // kept.
                    updatedPreference.setRouteDecision(routeDecision);

                    updatedPreference.setHash(null);
                    mSession.getRoutePreferenceDao().update(updatedPreference);
                } else {
                    // else, save a new preference
                    Log.d(LOG_TAG, "Creating route preference...");
                    RoutePreference routePreference = createRoutePreference(relatedLoadReferenceCode,
                            preferenceHandle, analysisResult, routeDecision, routeLabel,
                            route_uuid);
                    mSession.getRoutePreferenceDao().insert(routePreference);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                sync(true);
            }
        }.execute();
    }
    
    /**
     * Returns the preferences for one load that have no deletedAt. On any query exception the
     * error is logged and an empty list is returned.
     */
    public List<RoutePreference> getRoutePreferences(String loadReferenceId) {
        Log.d(LOG_TAG, "Reading route preferences from the database...");
        try {
            QueryBuilder<RoutePreference> query = mSession.getRoutePreferenceDao().queryBuilder();
            List<RoutePreference> rps = query.where(
                    query.and(
                            RoutePreferenceDao.Properties.LoadReference.eq(loadReferenceId),
                            // Skip preferences marked as deleted
                            new WhereCondition.StringCondition(
                                    RoutePreferenceDao.Properties.DeletedAt.columnName + " IS NULL")
                    )).list();

            return rps;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading route preferences: " + e.getMessage());
        }

        return new ArrayList<RoutePreference>();
    }

    @SuppressLint("StaticFieldLeak")
    public void deleteRoutePreferences(final String loadReferenceId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {

                RoutePreferenceDao dao = mSession.getRoutePreferenceDao();
                QueryBuilder query = dao.queryBuilder().where(
                        RoutePreferenceDao.Properties.LoadReference.eq(loadReferenceId));
                List<RoutePreference> routePreferences = query.list();

                if (routePreferences != null) {
                    for (RoutePreference rp : routePreferences) {
                        rp.setDeletedAt(new Date());
                        rp.setHash(null);
                        dao.update(rp);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                sync(true);
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void deleteLoadChanges(final String loadReferenceId) {
        Log.d(LOG_TAG, "Deleting loadChanges for: " + loadReferenceId);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {

                LoadChangeDao dao = mSession.getLoadChangeDao();
                QueryBuilder query = dao.queryBuilder().where(
                        LoadChangeDao.Properties.LoadReference.eq(loadReferenceId));
                List<LoadChange> loadChanges = query.list();

                if (loadChanges != null) {
                    for (LoadChange lc : loadChanges) {
                        lc.setDeletedAt(new Date());
                        lc.setHash(null);
                        dao.update(lc);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                sync(true);
            }
        }.execute();
    }

    /**
     * Unlike most writes here, the insert runs on the calling thread; the sync starts right after.
     */
    public void saveLoadChange(final LoadChange loadChange) {
        mSession.getLoadChangeDao().insert(loadChange);
        sync(true);
    }

    @SuppressLint("StaticFieldLeak")
    public void markTodoAsComplete(final String clientHandle) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {

                Log.d(mConfig.getTag(), "Creating TODO completion for: " + clientHandle);
                TodoCompletion todoCompletion = createTodoCompletion(clientHandle);
                mSession.getTodoCompletionDao().insert(todoCompletion);

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                mEventBus.post(new TodoCompletedEvent());
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void saveRouteActivity(final String type, final String options) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {

                Log.d(mConfig.getTag(), "Creating RouteActivity type: " + type);
                RouteActivity routeActivity = createRouteActivity(type, options);
                mSession.getRouteActivityDao().insert(routeActivity);

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void saveNavigationAgreement(final String agreementText, final String logType,
            final String logTypeId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                // The logTypeId argument is stored as the agreement's route uuid.
                NavigationAgreement agreement = createNavigationAgreement(agreementText, logType,
                        logTypeId);
                mSession.getNavigationAgreementDao().insert(agreement);

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                // Trigger an immediate sync
                sync(true);
            }
        }.execute();
    }

    /**
     * Returns the workflow's JavaScript definition, or null when the code is null or unknown.
     * greenDAO's unique() throws if more than one workflow has the code.
     */
    public String loadWorkflowGraph(String workflowCode) {
        if (workflowCode != null) {

            Workflow workflow =
                    mSession.getWorkflowDao().queryBuilder()
                            .where(WorkflowDao.Properties.Code.eq(workflowCode))
                            .unique();

            if (workflow != null) {
                return workflow.getDefinitionJavascript();
            }
        }

        return null;
    }

    public List<Workflow> allWorkflowGraphs() {
        // All workflows, with no filter; the null check below guarantees a list to count and
        // return.
        List<Workflow> workflows = mSession.getWorkflowDao().queryBuilder().list();
        if (workflows == null) {
            workflows = new ArrayList<Workflow>();
        }
        Log.d(LOG_TAG, "Found Workflow Graphs: " + workflows.size());
        return workflows;
    }

    public List<LoadChange> allLoadChanges() {
        // All load changes, including any soft-deleted ones, since no deletedAt filter is applied.
        List<LoadChange> loadChanges = mSession.getLoadChangeDao().queryBuilder().list();
        if (loadChanges == null) {
            loadChanges = new ArrayList<LoadChange>();
        }
        Log.d(LOG_TAG, "Found LoadChanges: " + loadChanges.size());
        return loadChanges;
    }

    /**
     * Call to sync conversations and transactions to the server.
     *
     * @param showCrouton if true and a sync is already running, queue another sync after it.
     */
    public void sync(boolean showCrouton) {
        synchronized (syncThreadLock) {
            if (syncThread == null) {
                Log.v(LOG_TAG, "Sync: starting");
                // Each run gets a fresh Thread around the same mController; syncThread stays set
                // until SynchronizeEndedEvent arrives.
                syncThread = new Thread(mController, "Sync thread");
                syncThread.start();
            } else if (showCrouton) {
                changeToSync = true;
                Log.v(LOG_TAG, "Sync: already started, queuing up another sync");
            } else {
                Log.v(LOG_TAG, "Sync: already started");
            }
        }
    }

    /**
     * Call to sync conversations and transactions to the server.
     *
     * @param showCrouton if true and a sync is already running, queue another sync after it.
     */
    public void syncForeground(boolean showCrouton) {
        // Delegates to sync, so it behaves exactly like sync.
        this.sync(showCrouton);
    }

    public void destroyEverything() {
        // Drops and recreates every table on the session's database, then removes both sync
        // preferences. Afterward hasEverSynced is false and getLastSynced returns null.
        // mLastSynced keeps its old text until updateLastSynced runs.
        Log.v("eleos-mob-sdk.messaging", "Destroying conversation database");
        DaoMaster.dropAllTables(mSession.getDatabase(), true);
        DaoMaster.createAllTables(mSession.getDatabase(), true);

        deleteHasEverSynced(mApplication, mConfig);
        deleteLastSynced(mApplication, mConfig);
    }

    /**
     * Cached display text, set only by updateLastSynced; it is "Never" until that method finds a
     * stored time.
     */
    protected String mLastSynced = "Never";
    public String getLastSynced() {
        return mLastSynced;
    }

    /*
     * Data loaders
     */

    public AsyncTaskLoader<List<Conversation>> createAllConversationsLoader() {
        // Each factory returns a new loader bound to mApplication and the given key; none of them
        // touch mSession directly.
        return new ConversationsLoader(mApplication);
    }

    public AsyncTaskLoader<Conversation> createOneConversationLoader(long conversationId) {
        return new ConversationLoader(mApplication, conversationId);
    }

    public AsyncTaskLoader<Conversation> createOneConversationLoader(String transactionUuid) {
        return new ConversationLoader(mApplication, transactionUuid);
    }

    public AsyncTaskLoader<List<FormVersion>> createNewConversationFormVersionsLoader(
            boolean onlyDisplayInMessageList) {
        return new FormVersionsLoader(mApplication, onlyDisplayInMessageList);
    }

    public AsyncTaskLoader<FormVersion> createFormVersionLoader(long formVersionId) {
        return new FormVersionLoader(mApplication, formVersionId);
    }

    public AsyncTaskLoader<FormVersion> createFormVersionLoader(String formVersionCode) {
        return new FormVersionLoader(mApplication, formVersionCode);
    }

    public AsyncTaskLoader<List<Contact>> createContactsLoader() {
        return new ContactsLoader(mApplication);
    }

    public AsyncTaskLoader<List<NewsItem>> createNewsItemLoader(int maxNumber) {
        return new NewsItemLoader(mApplication, maxNumber);
    }

    public AsyncTaskLoader<List<NewsItem>> createNewsItemLoader(int maxNumber, long newsItemId) {
        return new NewsItemLoader(mApplication, maxNumber, newsItemId);
    }

    public AsyncTaskLoader<List<NewsItem>> createNewsItemLoader(int maxNumber, String formCode) {
        return new NewsItemLoader(mApplication, maxNumber, formCode);
    }

    public AsyncTaskLoader<NewsFeed> createNewsFeedLoader(String slug) {
        return new NewsFeedLoader(mApplication, slug);
    }

    public AsyncTaskLoader<VideoLibrary> createVideoLibraryLoader(String slug) {
        return new VideoLibraryLoader(mApplication, slug);
    }

    public AsyncTaskLoader<Video> createVideoLoader(String videoUuid) {
        return new VideoLoader(mApplication, videoUuid);
    }

    public AsyncTaskLoader<Screen> createScreenLoader(String screenCode) {
        return new ScreenLoader(mApplication, screenCode);
    }

    public AsyncTaskLoader<List<TodoCompletion>> createTodoCompletionsLoader() {
        return new TodoCompletionsLoader(mApplication);
    }

    public AsyncTaskLoader<List<RoutePreference>> createRoutePreferencesLoader(String relatedLoadReferenceCode) {
        return new RoutePreferencesLoader(mApplication, relatedLoadReferenceCode);
    }

    /**
     * Non blocking way to load the unread count on all conversations. When finished, a sticky
     * UnreadCountLoadedEvent is posted with the number of unread messages.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadUnreadCount() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... unused) {
                Integer unreadCount = 0;
                try {
                    unreadCount = TreeSync.getUnreadCount(mSession);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error getting unread count.");
                }
                return unreadCount;
            }

            @Override
            protected void onPostExecute(Integer unreadCount) {
                super.onPostExecute(unreadCount);
                mEventBus.postSticky(new UnreadCountLoadedEvent(unreadCount));
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void loadUnreadNewsCount(final String formCode) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... unused) {
                return TreeSync.getUnreadNewsCount(mSession, formCode);
            }

            @Override
            protected void onPostExecute(Integer unreadNewsCount) {
                super.onPostExecute(unreadNewsCount);
                mEventBus.postSticky(new UnreadNewsCountLoadedEvent(unreadNewsCount, formCode));
            }
        }.execute();
    }

    /**
     * Runs the count query on the caller's thread; the mark-as-read and mark-as-deleted tasks call
     * it from onPostExecute, on the main thread.
     */
    protected Integer getUnreadCount() {
        return TreeSync.getUnreadCount(mSession);
    }

    protected Integer getUnreadNewsCount(String formCode) {
        return TreeSync.getUnreadNewsCount(mSession, formCode);
    }

    /**
     * Builds an unsaved transaction with a random uuid. composedAt and readAt are both set to now,
     * so a locally composed transaction never counts as unread. direction is set to inbound and
     * the transaction is marked active.
     */
    protected Tx createTx(FormVersion fv, String dataArchiveText, Conversation conv) {
        Tx tx = new Tx();
        tx.setUuid(UUID.randomUUID().toString());
        tx.setDataArchive(dataArchiveText);
        tx.setComposedAt(new Date());
        tx.setReadAt(new Date());
        tx.setDirection("inbound");
        if (fv != null) {
            // setting both the relation and its id
            tx.setFormVersion(fv);
            tx.setFormVersionId(fv.getId());
        }

        if (conv != null) {
            // setting both the relation and its id
            tx.setConversation(conv);
            tx.setConversationId(conv.getId());
        }

        // No response form versions until synced
        tx.setResponseFormVersions("[]");

        tx.setActive(true);
        tx.setHash(null);

        // The form version and conversation stay unset when null is passed, and the returned
        // object has no row id until it is inserted.
        return tx;
    }

    /**
     * video must be non-null because its uuid is copied; the type is stored as its value().
     */
    protected VideoEvent createVideoEvent(Video video, VideoEvent.Type videoEventType) {
        VideoEvent videoEvent = new VideoEvent();
        videoEvent.setUuid(UUID.randomUUID().toString());
        videoEvent.setCreatedAt(new Date());
        videoEvent.setVideo(video);
        videoEvent.setVideoUuid(video.getUuid());
        videoEvent.setVideoEventType(videoEventType.value());
        videoEvent.setHash(null);
        videoEvent.setActive(true);

        return videoEvent;
    }

    /**
     * Only built here; saveMotionAgreement inserts it.
     */
    protected MotionAgreement createMotionAgreement(String agreementText) {
        MotionAgreement motionAgreement = new MotionAgreement();

        motionAgreement.setUuid(UUID.randomUUID().toString());
        motionAgreement.setAgreedAt(new Date());
        motionAgreement.setAgreementText(agreementText);
        motionAgreement.setHash(null);
        motionAgreement.setActive(true);

        return motionAgreement;
    }

    protected NavigationAgreement createNavigationAgreement(String agreementText, String logType,
            String logTypeId) {
        NavigationAgreement navigationAgreement = new NavigationAgreement();

        navigationAgreement.setUuid(UUID.randomUUID().toString());
        navigationAgreement.setAgreedAt(new Date());
        navigationAgreement.setAgreementText(agreementText);
        navigationAgreement.setLogType(logType);
        navigationAgreement.setRouteUuid(logTypeId);
        navigationAgreement.setHash(null);

        return navigationAgreement;
    }

    /**
     * Only createdAt is set here. updatedAt is filled in by the update branch of
     * saveRoutePreference.
     */
    protected RoutePreference createRoutePreference(String relatedLoadReferenceCode, String preferenceHandle, String analysisResult, String routeDecision, String routeLabel, String route_uuid) {
        RoutePreference routePreference = new RoutePreference();

        routePreference.setUuid(UUID.randomUUID().toString());
        routePreference.setCreatedAt(new Date());
        routePreference.setLoadReference(relatedLoadReferenceCode);
        routePreference.setPreferenceHandle(preferenceHandle);
        routePreference.setAnalysisResult(analysisResult);
        routePreference.setRouteDecision(routeDecision);
        routePreference.setLabel(routeLabel);
        routePreference.setRouteUuid(route_uuid);
        routePreference.setHash(null);

        return routePreference;
    }

    /**
     * Random uuid and completedAt of now; the caller inserts it.
     */
    protected TodoCompletion createTodoCompletion(String clientHandle) {
        TodoCompletion todoCompletion = new TodoCompletion();

        todoCompletion.setUuid(UUID.randomUUID().toString());
        todoCompletion.setClientHandle(clientHandle);
        todoCompletion.setCompletedAt(new Date());
        todoCompletion.setHash(null);

        return todoCompletion;
    }

    /**
     * activityOptions is stored unchanged; completedAt is the creation time.
     */
    protected RouteActivity createRouteActivity(String activityType, String activityOptions) {
        RouteActivity routeActivity = new RouteActivity();

        routeActivity.setUuid(UUID.randomUUID().toString());
        routeActivity.setActivityType(activityType);
        routeActivity.setCompletedAt(new Date());
        routeActivity.setOptions(activityOptions);
        routeActivity.setHash(null);

        return routeActivity;
    }

    /**
     * Creates an unsaved LoadChange for the given load and command.
     */
    public LoadChange createLoadChange(
            String loadReference, String command, Object data) {
        LoadChange loadChange = new LoadChange();
        loadChange.setLoadReference(loadReference);
        loadChange.setUuid(UUID.randomUUID().toString());
        loadChange.setCreatedAt(new Date());
        loadChange.setHash(null);
        loadChange.setCommand(command);

        Gson gson = LoadManager.createGson();
        String dataJson = gson.toJson(data);
        loadChange.setDataJson(dataJson);
        loadChange.setData(data);

        return loadChange;
    }

    /**
     * Ordered by ascending id. Soft-deleted rows are included, since there is no deletedAt
     * condition.
     */
    public List<LoadChange> loadLoadChanges(String loadReference) {
        Log.d(LOG_TAG, "Load pending LoadChanges for: " + loadReference);
        return mSession.getLoadChangeDao().queryBuilder()
                .where(LoadChangeDao.Properties.LoadReference.eq(loadReference))
                .orderAsc(LoadChangeDao.Properties.Id)
                .list();
    }

    public boolean hasEverSynced() {
        return hasEverSynced(mApplication, mConfig);
    }

    /**
     * Rebuilds mLastSynced from the stored time as a relative phrase, with minimum resolution 0
     * ms. In English this reads something like "3 minutes ago". The text stays "Never" when no
     * time is stored.
     */
    protected void updateLastSynced() {
        Date lastSynced = getLastSynced(mApplication, mConfig);
        mLastSynced = "Never";
        if (lastSynced != null) {
            CharSequence relativeLast =
                    DateUtils.getRelativeTimeSpanString(lastSynced.getTime(), new Date().getTime(),
                            0L, DateUtils.FORMAT_NUMERIC_DATE);
            mLastSynced = relativeLast.toString();
        }
    }

    /**
     * EventBus calls this on the thread that posts the event. The slot is cleared first so the
     * sync(false) below can start a new thread. Passing false means that if another thread is
     * already running, this request is dropped instead of queued again.
     */
    public void onEvent(SynchronizeEndedEvent event) {
        synchronized (syncThreadLock) {
            syncThread = null;
        }
        synchronized (changeToSyncLock) {
            if (changeToSync) {
                changeToSync = false;

                Log.v("eleos-mob-sdk.messaging", "Syncing again -- change sync requested.");
                sync(false);
            }
        }
    }

    public void onEvent(SynchronizeSucceededEvent event) {
        // Records the flag and the current time; mLastSynced is not refreshed here, so callers
        // must call updateLastSynced to update the text.
        setHasEverSynced(mApplication, mConfig, true);
        setLastSynced(mApplication, mConfig, new Date());
    }

    public static boolean hasEverSynced(Context context, IConfig config) {
        // The preferences file is named by the config's client key and opened with mode 0, private
        // to the app; the flag defaults to false.
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), 0);
        return prefs.getBoolean(HAS_FORMS_SYNCED, false);
    }

    public static void setHasEverSynced(Context context, IConfig config, boolean hasSynced) {
        SharedPreferences.Editor prefEdit = context.getSharedPreferences(config.getClientKey(), 0)
                .edit();
        prefEdit.putBoolean(HAS_FORMS_SYNCED, hasSynced);
        // commit writes synchronously to disk on the calling thread, and its success result is
        // ignored.
        prefEdit.commit();
    }

    public static void deleteHasEverSynced(Context context, IConfig config) {
        SharedPreferences.Editor prefEdit = context.getSharedPreferences(config.getClientKey(), 0)
                .edit();
        prefEdit.remove(HAS_FORMS_SYNCED);
        prefEdit.commit();
    }

    public static void setLastSynced(Context context, IConfig config, Date date) {
        SharedPreferences.Editor prefEdit = context.getSharedPreferences(config.getClientKey(), 0)
                .edit();
        prefEdit.putLong(FORMS_LAST_SYNCED, date.getTime());
        prefEdit.commit();
    }

    /**
     * Removing the key makes getLastSynced return null afterward.
     */
    public static void deleteLastSynced(Context context, IConfig config) {
        SharedPreferences.Editor prefEdit = context.getSharedPreferences(config.getClientKey(), 0)
                .edit();
        prefEdit.remove(FORMS_LAST_SYNCED);
        prefEdit.commit();
    }

    public static Date getLastSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), 0);
        long lastSynced = prefs.getLong(FORMS_LAST_SYNCED, 0L);
        // The default of 0 means absent, so only a positive stored time becomes a Date.
        if (lastSynced > 0L) {
            return new Date(lastSynced);
        }

        return null;
    }
}
