/*
 * Synchronizes the local messaging database with a server-side tree of hashes, and provides static
 * helpers that count unread transactions and news items. A sync starts with a GET of the root path
 * that carries an If-None-Match hash of the whole database. A 304 ends the sync. A 200 lists
 * subtrees, whose hashes are compared with local ones, and each mismatched subtree is fetched in
 * turn until the server answers with per-entity hashes. Local differences are then sent as a PUT,
 * and the collected PUT responses are applied to the database in one transaction, with start,
 * change, success, failure and end events posted on the injected bus.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.NewsItem;
import com.tordevio.sdk.messaging.dao.NewsItemDao;
import com.tordevio.sdk.messaging.dao.Tx;
import com.tordevio.sdk.messaging.dao.TxDao;
import com.tordevio.sdk.messaging.event.ConversationsChangedEvent;
import com.tordevio.sdk.messaging.event.ConversationsUnchangedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeStartedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.util.ContextualRequest;
import com.tordevio.sdk.util.ContextualResponse;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Iso8601DateAdapter;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import dagger.ObjectGraph;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements Runnable so a sync can be handed to a thread or executor; run() does all its work,
 * including waiting on network futures, on the calling thread.
 */
public class TreeSync implements Runnable {
    private final static String LOG_TAG = TreeSync.class.getName();

    @Inject protected SessionManager mSessionManager;

    @Inject protected EventBus mEventBus;

    @Inject protected RequestQueue mRequestQueue;

    @Inject @Named("messaging-session")
    protected DaoSession mSession;

    @Inject protected IConfig mConfig;

    /**
     * Local entity store built from the same object graph; it supplies database and subtree
     * hashes, looks up local entities by prefix, and applies created, updated and deleted
     * entities.
     */
    protected Entities mEntities;
    protected InjectingApplication mApplication;

    /**
     * A single JSON converter for request bodies, server responses and entity properties, built in
     * the static initializer so nested static classes such as Entity can use it.
     */
    public static final Gson sGson;

    static {
        sGson = createGson();
    }

    public TreeSync(ObjectGraph graph) {
        // Injection fills the @Inject fields before anything else runs; every later method relies
        // on them being set.
        graph.inject(this);
        mEntities = new Entities(graph);
    }

    /**
     * Update the contents of the local database with the server side database and send notifications
     */
    @Override public void run() {
        sync();
    }

    public static Gson getGson() {
        return sGson;
    }

    /**
     * Returns null when the transaction table is empty, and 0 when any exception is thrown.
     */
    public static Integer getUnreadCount(final DaoSession session) {
        try {
            if(session.getTxDao().count() == 0) {
                // No transactions, no read message count
                return null;
            }

            // Number of distinct conversations with at least one unread transaction
            return Sets.newHashSet(Collections2.transform(session.getTxDao().queryBuilder()
                    .where(TxDao.Properties.ReadAt.isNull())
                    .list(), new Function<Tx, String>() {
                // The set removes duplicate uuids: three unread transactions spread over two
                // conversations give a count of 2.
                public String apply(Tx o) {
                    return o.getConversation().getUuid();
                }})).size();
        } catch (Exception e) {
            Log.i(LOG_TAG, "Error getting unread count: " + e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Returns null when there are no news items at all or when any exception is thrown; otherwise
     * it returns the size of the list chosen below.
     */
    public static Integer getUnreadNewsCount(final DaoSession session, final String newsFeedSlug) {
        try {
            if(session.getNewsItemDao().count() == 0) {
                return null;
            }

            List<NewsItem> allNewsItems;

            if (newsFeedSlug != null) {
                // greenDAO appends this text to a select from the news item table aliased as T, so
                // the join counts only active, unread items that belong to an active feed with the
                // given slug.
                String sql = " INNER JOIN NEWS_FEED NF ON NF._ID = T.NEWS_FEED_ID " +
                             "WHERE NF.SLUG = ? " +
                             "AND NF.ACTIVE = 1 " +
                             "AND T.ACTIVE = 1 " +
                             "AND T.READ_AT IS NULL";
                allNewsItems = session.getNewsItemDao().queryRawCreate(sql, newsFeedSlug).list();
            } else {
                // Unread items that belong to no news feed
                QueryBuilder<NewsItem> qb = session.getNewsItemDao().queryBuilder();
                // Unlike the slug branch, this query does not check any ACTIVE flag.
                allNewsItems = qb.where(qb.and(NewsItemDao.Properties.NewsFeedId.isNull(),
                                               NewsItemDao.Properties.ReadAt.isNull())).list();
            }
            return allNewsItems.size();

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * The subscriber's finally block, doOnError and the outer catch each post
     * SynchronizeEndedEvent after their own success or failure event.
     */
    protected void sync() {
        mEventBus.post(new SynchronizeStartedEvent());
        // Fetched up front so the subscriber can wrap every entity update in one SQLite
        // transaction.
        final SQLiteDatabase db = mSession.getDatabase();

        try {
            // Root GET first; Recurser then turns each response into follow-up requests, and the
            // items that reach collect are the PUT responses from branch syncs.
            rootSync()
                .flatMap(new Recurser())
                    .onErrorReturn(new Func1<Throwable, ContextualResponse<SyncResponseResult>>() {

                        @Override
                        public ContextualResponse<SyncResponseResult> call(Throwable t) {
                            Log.e(LOG_TAG, "Error occurred while syncing: ", t);
                            return null;
                        }
                    })
                    .collect(new Func0<List<ContextualResponse<SyncResponseResult>>>() {
                        @Override public List<ContextualResponse<SyncResponseResult>> call() {
                            return new ArrayList<ContextualResponse<SyncResponseResult>>();
                        }
                    }, new Action2<List<ContextualResponse<SyncResponseResult>>, ContextualResponse<SyncResponseResult>>() {
                        @Override public void call(List<ContextualResponse<SyncResponseResult>> list,
                                                   ContextualResponse<SyncResponseResult> r) {
                            list.add(r);
                        }
                    })
                    .observeOn(Schedulers.immediate())
                    .subscribeOn(Schedulers.immediate())
                    .doOnError(new Action1<Throwable>() {

                        @Override public void call(Throwable t) {
                            Log.i(LOG_TAG, "doOnError() triggered: " + t.getMessage());
                            mEventBus.post(new SynchronizeFailedEvent());
                            mEventBus.post(new SynchronizeEndedEvent());
                        }

                    })
                    .subscribe(new Action1<List<ContextualResponse<SyncResponseResult>>>() {
                        @Override public void call(List<ContextualResponse<SyncResponseResult>> responses) {
                            try {
                                // Nothing is committed unless every response applies and cleanup
                                // finishes; otherwise, endTransaction in the finally block rolls
                                // the changes back.
                                db.beginTransaction();

                                boolean isThereAChange = false;
                                for (ContextualResponse<SyncResponseResult> r : responses) {
                                    // Every response is applied even after a change has been
                                    // found; the flag only decides which conversation event is
                                    // posted.
                                    boolean updated = updateEntities(r);
                                    if (updated) { isThereAChange = true; }
                                }

                                mEntities.cleanup();
                                db.setTransactionSuccessful();
                                if (isThereAChange) {
                                    // The unread count is read after the updates, so the event
                                    // carries the new number.
                                    mEventBus.post(new ConversationsChangedEvent(getUnreadCount(mSession)));
                                } else {
                                    mEventBus.post(new ConversationsUnchangedEvent());
                                }
                                mEventBus.post(new SynchronizeSucceededEvent());
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "Error in try/catch of call method...", e);
                                mEventBus.post(new SynchronizeFailedEvent());
                            } finally {
                                db.endTransaction();
                                mEventBus.post(new SynchronizeEndedEvent());
                            }
                        }

                    });
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in try/catch of rootSync method...", e);
            mEventBus.post(new SynchronizeFailedEvent());
            mEventBus.post(new SynchronizeEndedEvent());
        }
    }

    /**
     * Overload for requests that have no body.
     */
    protected <T> RequestFuture<ContextualResponse<T>> buildRequest(int method, T ctx, String path, boolean useETag) {
        return buildRequest(method, ctx, path, null, useETag);
    }

    /**
     * Returns null without queuing anything when logoutIfUnauthenticated() reports true. The
     * future serves as both the success listener and the error listener of the Volley request, so
     * waiting on it yields the ContextualResponse carrying ctx, or the error wrapped in an
     * ExecutionException.
     */
    protected <T> RequestFuture<ContextualResponse<T>> buildRequest(int method, T ctx, String path, String body, boolean useETag) {
        if (mSessionManager.logoutIfUnauthenticated()) {
            return null;
        }

        // ISO8601 Date Format
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZZZZZ", Locale.US);

        // Get base headers and merge new ones here.
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
        // Names the entity types this client can sync, taken from Entities.ENTITY_SYNC_LIST.
        headers.put("Accept", "application/vnd+eleos.sync-tree+json;entities=\""+ Entities.ENTITY_SYNC_LIST + "\"");
        headers.put("Eleos-Client-Time", df.format(new Date()));

        // Only the root sync sends the database hash; when it matches, the server can answer 304,
        // which Recurser treats as nothing to do.
        if (useETag) {
            headers.put("If-None-Match", "v1-" + mEntities.hashDb());
        }

        RequestFuture<ContextualResponse<T>> f = RequestFuture.newFuture();

        ContextualRequest<T> req;
        if (body == null)
            req = new ContextualRequest<T>(method, mConfig.getBaseUrl() + path, new HashMap<String, String>(), headers, f, f, ctx);
        else
            req = new ContextualRequest<T>(method, mConfig.getBaseUrl() + path, new HashMap<String, String>(), headers, body, f, f, ctx);
        // Volley policy: a 20-second timeout, no retries and a backoff multiplier of 1, so one
        // slow response fails the request instead of repeating it.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        mRequestQueue.add(req);
        return f;
    }

    protected Observable<ContextualResponse<SyncResponseResult>> rootSync() {
        Log.v(LOG_TAG, "Building root-sync");
        // The root node has path /sync, an empty prefix and no hash; its GET context lets Recurser
        // read the subtree back from the response.
        Subtree tree = new Subtree("/sync", "", null);
        RequestFuture<ContextualResponse<SyncResponseResult>> f = buildRequest(Request.Method.GET, SyncResponseResult.fromSubtree(tree), tree.path, true);
        // The request is already queued; subscribing waits on the future for its response.
        return Observable.from(f);
    }

    /**
     * Same as rootSync for one mismatched subtree, but without the If-None-Match header.
     */
    protected Observable<ContextualResponse<SyncResponseResult>> subtreeSync(Subtree tree) {
        Log.v(LOG_TAG, "Building subtree-sync for subtree " + tree);
        RequestFuture<ContextualResponse<SyncResponseResult>> f = buildRequest(Request.Method.GET, SyncResponseResult.fromSubtree(tree), tree.path, false);
        return Observable.from(f);
    }

    protected Observable<ContextualResponse<SyncResponseResult>> branchSync(Subtree tree, Map<String, Entity> body) {
        // An empty body means the leaf has no differences, so null is returned and no PUT is sent.
        if (body.size() > 0) {
            Log.v(LOG_TAG, "Building branch-sync for subtree " + tree);
            PutSyncContext ctx = new PutSyncContext();
            // Recording the sent uuids lets updateEntities delete those the server does not
            // return.
            ctx.requestedUuids = body.keySet();
            ctx.subtree = tree;
            // Because nulls are serialized, remote-only uuids are sent with a null value instead
            // of being dropped.
            String json = sGson.toJson(body);
            RequestFuture<ContextualResponse<SyncResponseResult>> f = buildRequest(Request.Method.PUT, SyncResponseResult.fromPutSyncContext(ctx), tree.path, json, false);
            return Observable.from(f);
        } else {
            return null;
        }
    }

    /**
     * Builds the PUT body for one leaf by comparing server hashes with the local entities under
     * the subtree's prefix. Example: remote {a:h1, b:h2} and local {b with hash h9, c} give a
     * mapped to null, c to its local copy, and b to its local copy because h2 differs from h9. If
     * b's local hash had been h2, b would be left out.
     */
    protected Map<String, Entity> buildBranchSyncBody(Subtree tree, Map<String, String> remoteHashes) {

        // Map of entities from our local database
        Map<String, SyncableEntity> locals = mEntities.getLocalEntities(tree.prefix);
        Map<String, Entity> body = new HashMap<String, Entity>();

        // Entities only present in the remote copy.
        Set<String> deleted = Sets.difference(remoteHashes.keySet(), locals.keySet());
        for (String uuid : deleted) {
            body.put(uuid, null);
        }

        // Entities only present in the local copy.
        Map<String, SyncableEntity> locallySyncd = Maps.newHashMap(locals);
        // Removing every remote uuid from the copy leaves only the local-only entities; locals
        // itself stays intact for the intersection below.
        Set<String> addedUUIDs = remoteHashes.keySet();
        for (String uuid : addedUUIDs) {
            locallySyncd.remove(uuid);
        }
        for (Map.Entry<String, SyncableEntity> entry : locallySyncd.entrySet()) {
            body.put(entry.getKey(), Entity.fromSyncableEntity(entry.getValue()));
        }

        // Entities we need to reconcile by comparing their hashes.
        Set<String> potentialDiffs = Sets.intersection(remoteHashes.keySet(), locals.keySet());
        for (String uuid : potentialDiffs) {
            String remoteHash = remoteHashes.get(uuid);
            SyncableEntity local = locals.get(uuid);
            if (!remoteHash.equals(local.getHash())) {
                body.put(uuid, Entity.fromSyncableEntity(local));
            }
        }

        return body;
    }

    /**
     * Applies one PUT response. Entities returned by the server are created or updated under the
     * subtree, and requested uuids missing from the reply are deleted. Example: requested {a, b,
     * c} with a reply holding b and c writes b and c and deletes a. Returns true when anything was
     * written or deleted.
     */
    protected boolean updateEntities(ContextualResponse<SyncResponseResult> response) throws UnsupportedEncodingException {
        // A response whose context is a GET result is rejected here; a null response passes this
        // check and is rejected just below.
        if (response != null && response.getContext() != null && !response.getContext().isPutSyncResult()) {
            throw new IllegalArgumentException("updateEntities expects a PUT /sync result.");
        }

        if (response == null) {
            Log.w(LOG_TAG, "Network response is null, aborting...");
            throw new IllegalArgumentException("Null response passed to updateEntities");
        }
        NetworkResponse nr = response.getNetworkResponse();
        Set<String> requestedUuids = response.getContext().putSyncResult.requestedUuids;
        Subtree subtree = response.getContext().putSyncResult.subtree;
        // The body is decoded with the charset named in the response headers.
        EntitiesContainer ec = sGson.fromJson(new String(nr.data, HttpHeaderParser.parseCharset(nr.headers)), EntitiesContainer.class);
        Map<String, Entity> entities = ec.entities;
        mEntities.createOrUpdate(subtree, entities.values());
        if (entities.size() > 0) {
            Log.d(LOG_TAG, "Creating and updating " + entities.size() + " entities for subtree " + subtree);
        }
        Set<String> deleted = Sets.difference(requestedUuids, entities.keySet());
        if (deleted.size() > 0) {
            Log.d(LOG_TAG, "Deleting " + deleted.size() + " missing entities for subtree " + subtree);
        }
        mEntities.delete(deleted);
        return (entities.size() > 0 || deleted.size() > 0);
    }

    /**
     * Dates, Timestamps and SQL dates all go through the ISO 8601 adapter. The second naming
     * policy replaces the first, so a field named readAt is written under the key read_at.
     */
    protected static Gson createGson() {
        Iso8601DateAdapter da = new Iso8601DateAdapter();
        return new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(Date.class, da)
            .registerTypeAdapter(Timestamp.class, da)
            .registerTypeAdapter(java.sql.Date.class, da)
            .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();
    }

    /**
     * Node of the server's sync tree: path is the URL path to request, prefix selects local
     * entities and subtree hashes, and hash is the server's hash for the node (null for the root
     * request).
     */
    protected static class Subtree {
        public String prefix;
        public String path;
        public String hash;
        public Subtree() { }
        public Subtree(String path, String prefix, String hash) {
            this.path = path;
            this.prefix = prefix;
            this.hash = hash;
        }
        public String toString() {
            return "<Subtree path=" + path + " prefix=" + prefix + " hash=" + hash + ">";
        }
    }

    /**
     * Wire form of one entity: its type plus its properties as a JSON object.
     */
    public static class Entity {
        public String type;
        public JsonObject properties;
        public static Entity fromSyncableEntity(SyncableEntity se) {
            Entity e = new Entity();
            e.type = se.getType();
            // getAsJsonObject requires the properties to serialize to a JSON object; any other
            // JSON shape throws.
            e.properties = sGson.toJsonTree(se.getProperties()).getAsJsonObject();
            return e;
        }
    }

    /**
     * Context of a PUT: the subtree it targets and the uuids it sent, both read back in
     * updateEntities.
     */
    protected static class PutSyncContext {
        public Subtree subtree;
        public Set<String> requestedUuids;
        public PutSyncContext() { }
    }

    /**
     * Gson targets for the three response shapes: per-entity hashes, subtree lists, and entities
     * keyed by uuid.
     */
    protected static class HashesContainer {
        @SuppressWarnings("unused") public Map<String, String> hashes;
        public HashesContainer() { }
    }

    protected static class SubtreesContainer {
        @SuppressWarnings("unused") public List<Subtree> subtrees;
        public SubtreesContainer() { }
    }

    protected static class EntitiesContainer {
        @SuppressWarnings("unused") public Map<String, Entity> entities;
        public EntitiesContainer() { }
    }

    /**
     * Request context carried through Volley. Each factory sets one field, so isGetSyncResult and
     * isPutSyncResult tell which kind of request a response belongs to.
     */
    protected static class SyncResponseResult {
        public Subtree getSyncResult;
        public PutSyncContext putSyncResult;

        public SyncResponseResult() { }

        public boolean isGetSyncResult() { return (this.getSyncResult != null); }
        public boolean isPutSyncResult() { return (this.putSyncResult != null); }

        public static SyncResponseResult fromSubtree(Subtree s) {
            SyncResponseResult result = new SyncResponseResult();
            result.getSyncResult = s;
            return result;
        }

        public static SyncResponseResult fromPutSyncContext(PutSyncContext c) {
            SyncResponseResult result = new SyncResponseResult();
            result.putSyncResult = c;
            return result;
        }
    }

    /**
     * Maps each GET response to the next step: nothing on 304, subtree syncs when the body lists
     * subtrees, or a PUT branch sync when it lists entity hashes. Other status codes, bodies with
     * neither key, and decoding errors return null.
     */
    protected class Recurser implements Func1<ContextualResponse<SyncResponseResult>, Observable<ContextualResponse<SyncResponseResult>>> {
        @Override
        public Observable<ContextualResponse<SyncResponseResult>> call(ContextualResponse<SyncResponseResult> resp) {
            NetworkResponse nr = resp.getNetworkResponse();
            int statusCode = nr.statusCode;

            if (statusCode == 304) {
                // The entire hash matches.  Stop recursing.
                Log.d(LOG_TAG, "Server indicates hashes are identical.");
                return null;
            } else if (statusCode == 200) {
                // Something changed.  We have some work to do.
                try {
                    JsonObject jo = sGson.fromJson(new String(nr.data, HttpHeaderParser.parseCharset(nr.headers)), JsonObject.class);
                    if (jo.has("subtrees")) {
                        Log.d(LOG_TAG, "Handling response with for subtree " + resp.getContext().getSyncResult);
                        return handleSubtrees(jo);
                    } else if (jo.has("hashes")) {
                        // A hashes reply marks a leaf, whose differences become the PUT body.
                        Map<String, String> hashes = sGson.fromJson(jo, HashesContainer.class).hashes;
                        Map<String, Entity> body = buildBranchSyncBody(resp.getContext().getSyncResult, hashes);
                        return branchSync(resp.getContext().getSyncResult, body);
                    } else {
                        Log.e(LOG_TAG, "Invalid response");
                    }
                } catch (UnsupportedEncodingException uee) {
                    Log.e(LOG_TAG, "Invalid encoding in response");
                    uee.printStackTrace();
                }
            } else {
                Log.e(LOG_TAG, "Unexpected server response status code:" + statusCode);
            }
            return null;
        }

        protected Observable<ContextualResponse<SyncResponseResult>> handleSubtrees(JsonObject jo) {
            List<Subtree> serverTrees = sGson.fromJson(jo, SubtreesContainer.class).subtrees;
            List<Subtree> mismatchTrees = new ArrayList<Subtree>();

            // Only subtrees whose server hash differs from the local hash for the same prefix are
            // fetched.
            for (Subtree serverTree : serverTrees) {
                String localHash = mEntities.hashSubtree(serverTree.prefix);
                if (!serverTree.hash.equals(localHash)) {
                    Log.d(LOG_TAG, "Mismatched hashes for (" + serverTree.prefix + "): " + serverTree.hash + " : " + localHash);
                    mismatchTrees.add(serverTree);
                }
            }

            // concatMap runs the subtree syncs one after another in list order. Each response goes
            // back through this Recurser, so the walk descends until a level answers with hashes.
            // onErrorReturn on each branch means one failing branch does not stop its siblings.
            return Observable.from(mismatchTrees).concatMap(new Func1<Subtree, Observable<ContextualResponse<SyncResponseResult>>>() {
                @Override
                public Observable<ContextualResponse<SyncResponseResult>> call(Subtree t) {
                    return subtreeSync(t).flatMap(Recurser.this).onErrorReturn(sErrorFn);
                }
            });
        }
    }

    /**
     * Prints the stack trace and replaces the error with a null element.
     */
    protected static final Func1<Throwable, ContextualResponse<SyncResponseResult>> sErrorFn = new Func1<Throwable, ContextualResponse<SyncResponseResult>>(){
        @Override
        public ContextualResponse<SyncResponseResult> call(Throwable th) {
            th.printStackTrace();
            return null;
        }
    };

}
