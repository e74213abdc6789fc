/*
 * Keeps local greenDAO tables in step with a remote tree of sync entities. It fingerprints local
 * rows, applies remote creates, updates and deletes, and repairs conversations afterwards. Each of
 * the 18 syncable types is reached through a DAO from the injected DaoSession and is matched by
 * its uuid column and a type string such as "form" or "transaction". Fingerprints are SHA-256
 * digests over per-entity hashes ordered by uuid. After a sync pass, cleanup should run to
 * complete relationships, drop conversations that no transaction references, repair conversations
 * whose first or last transaction is gone, and clear the session cache.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.util.Log;
import android.util.Pair;

import com.tordevio.sdk.messaging.dao.Contact;
import com.tordevio.sdk.messaging.dao.ContactDao;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.ConversationDao;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.dao.FieldDao;
import com.tordevio.sdk.messaging.dao.Form;
import com.tordevio.sdk.messaging.dao.FormDao;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.dao.FormVersionDao;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.messaging.dao.LoadChangeDao;
import com.tordevio.sdk.messaging.dao.MotionAgreement;
import com.tordevio.sdk.messaging.dao.MotionAgreementDao;
import com.tordevio.sdk.messaging.dao.NavigationAgreement;
import com.tordevio.sdk.messaging.dao.NavigationAgreementDao;
import com.tordevio.sdk.messaging.dao.NewsFeed;
import com.tordevio.sdk.messaging.dao.NewsFeedDao;
import com.tordevio.sdk.messaging.dao.NewsItem;
import com.tordevio.sdk.messaging.dao.NewsItemDao;
import com.tordevio.sdk.messaging.dao.RouteActivity;
import com.tordevio.sdk.messaging.dao.RouteActivityDao;
import com.tordevio.sdk.messaging.dao.RoutePreference;
import com.tordevio.sdk.messaging.dao.RoutePreferenceDao;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.messaging.dao.ScreenDao;
import com.tordevio.sdk.messaging.dao.TodoCompletion;
import com.tordevio.sdk.messaging.dao.TodoCompletionDao;
import com.tordevio.sdk.messaging.dao.Tx;
import com.tordevio.sdk.messaging.dao.TxDao;
import com.tordevio.sdk.messaging.dao.Video;
import com.tordevio.sdk.messaging.dao.VideoDao;
import com.tordevio.sdk.messaging.dao.VideoEvent;
import com.tordevio.sdk.messaging.dao.VideoEventDao;
import com.tordevio.sdk.messaging.dao.VideoLibrary;
import com.tordevio.sdk.messaging.dao.VideoLibraryDao;
import com.tordevio.sdk.messaging.dao.Workflow;
import com.tordevio.sdk.messaging.dao.WorkflowDao;
import com.tordevio.sdk.messaging.forms.internal.TreeSync.Entity;
import com.tordevio.sdk.messaging.forms.internal.TreeSync.Subtree;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.common.hash.Hashing;
import com.google.gson.JsonObject;

import dagger.ObjectGraph;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

public class Entities {

    private static final String LOG_TAG = Entities.class.getName();

    /**
     * Comma-separated names of the 18 entity types handled by delete, createEntities and
     * updateEntities. They are the same strings used as type keys in those methods.
     */
    static String ENTITY_SYNC_LIST = "form,transaction,form_version_field,"
        + "form_version,news_item,contact,video_library,video_library_media,"
        + "video_event,motion_agreement,screen,todo_completion,news_feed,"
        + "route_activity,navigation_agreement,route_preference,workflow,"
        + "load_change";

    /**
     * Reads the "uuid" property of a remote entity as a string. createOrUpdate uses it to sort
     * entities into new and existing, and updateEntity uses it to find the local row.
     */
    protected static final Function<Entity, String> getEntityUuidFn = new Function<Entity, String>() {
        public String apply(Entity entity) {
            return entity.properties.get("uuid").getAsString();
        }
    };
    @Inject protected IConfig mConfig;
    @Inject @Named("messaging-session") protected DaoSession mSession;
    protected InjectingApplication mApplication;

    /**
     * The graph fills mConfig and mSession through the members injector. Every other method uses
     * mSession, so injection has to succeed here.
     */
    public Entities(ObjectGraph graph) {
        graph.inject(this);
    }

    /**
     * Fingerprint of every syncable row in all 18 tables. Two databases holding the same uuids
     * with the same per-entity hashes give the same string, whatever order the DAOs return rows
     * in.
     */
    public String hashDb() {
        return generateHash(getSortedHashes(getAllSyncableEntities()));
    }

    /**
     * Same fingerprint as hashDb, limited to rows whose uuid starts with the given prefix.
     */
    public String hashSubtree(String subtree) {
        return generateHash(getSortedHashes(Lists.newArrayList(
                getLocalEntities(subtree).values())));
    }

    private String generateHash(List<String> sortedHashes) {
        // Hashes are joined with the character of code 30 between them. For example, ["h1","h2"]
        // becomes h1, that character, then h2, so adjacent hashes cannot run together.
        String joined = Strings.join(sortedHashes, String.valueOf((char) 30));
        try {
            return Hashing.sha256().hashBytes(joined.getBytes("UTF-8")).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 encoding failure is reported to callers as a null hash.
            return null;
        }
    }

    /**
     * Prefix query over all 18 tables, returned as a map from uuid to row. Conversations are not
     * part of it.
     */
    public Map<String, SyncableEntity> getLocalEntities(String subtree) {
        List<SyncableEntity> syncables = new ArrayList<>();

        // The prefix becomes a LIKE pattern. Prefix "ab" gives "ab%", which matches "ab12…" but
        // not "xab…". Any % or _ inside the prefix also act as SQL wildcards.
        syncables.addAll(mSession.getFormDao().queryBuilder()
                .where(FormDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getFormVersionDao().queryBuilder()
                .where(FormVersionDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getTxDao().queryBuilder()
                .where(TxDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getFieldDao().queryBuilder()
                .where(FieldDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getContactDao().queryBuilder()
                .where(ContactDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getNewsFeedDao().queryBuilder()
                .where(NewsFeedDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getNewsItemDao().queryBuilder()
                .where(NewsItemDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getVideoLibraryDao().queryBuilder()
                .where(VideoLibraryDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getVideoDao().queryBuilder()
                .where(VideoDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getVideoEventDao().queryBuilder()
                .where(VideoEventDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getMotionAgreementDao().queryBuilder()
                .where(MotionAgreementDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getScreenDao().queryBuilder()
                .where(ScreenDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getTodoCompletionDao().queryBuilder()
                .where(TodoCompletionDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getRouteActivityDao().queryBuilder()
                .where(RouteActivityDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getNavigationAgreementDao().queryBuilder()
                .where(NavigationAgreementDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getRoutePreferenceDao().queryBuilder()
                .where(RoutePreferenceDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getWorkflowDao().queryBuilder()
                .where(WorkflowDao.Properties.Uuid.like(subtree + "%"))
                .list());
        syncables.addAll(mSession.getLoadChangeDao().queryBuilder()
                .where(LoadChangeDao.Properties.Uuid.like(subtree + "%"))
                .list());

        // When two tables share a uuid, the row from the later query replaces the earlier one,
        // because indexByUuid keeps the last put.
        return indexByUuid(syncables);
    }

    /**
     * Applies remote entities for one subtree. An entity counts as existing only if its uuid is
     * among local rows matching subtree.prefix. Any other entity, including one whose uuid exists
     * locally outside that prefix, is treated as new and goes to createEntities.
     */
    public void createOrUpdate(Subtree subtree, Collection<Entity> remoteEntities) {
        final Set<String> localUuids = getLocalEntities(subtree.prefix).keySet();
        // Keys are true for new and false for existing. The resulting immutable multimap rejects
        // null keys, so both key functions must return non-null values.
        ImmutableListMultimap<Boolean, Entity> entitiesByNovelty = Multimaps.index(
                remoteEntities,
                new Function<Entity, Boolean>() {
                    public Boolean apply(Entity entity) {
                        final String uuid = getEntityUuidFn.apply(entity);
                        return !localUuids.contains(uuid);
                    }
                });
        Function<Entity,String> getEntityTypeFn = new Function<Entity,String>() {
            public String apply(Entity entity) {
                return entity.type;
            }
        };

        // A key with no entries gives an empty list, not null, so an all-new or all-existing batch
        // still passes valid lists to both steps.
        ImmutableList<Entity> newEntities = entitiesByNovelty.get(true);
        ImmutableList<Entity> existingEntities = entitiesByNovelty.get(false);
        ImmutableListMultimap<String, Entity> newEntitiesByType =
                Multimaps.index(newEntities, getEntityTypeFn);
        ImmutableListMultimap<String, Entity> existingEntitiesByType =
                Multimaps.index(existingEntities, getEntityTypeFn);
        // Updates run before creates. Each step walks the types in its own fixed order, and
        // entities whose type is not one of the 18 keys are ignored.
        updateEntities(existingEntitiesByType);
        createEntities(newEntitiesByType);
    }

    /**
     * Deletes the given uuids from all 18 tables. Conversations are left alone here; cleanup later
     * removes those that no longer have transactions. Uuids found in no table simply match
     * nothing.
     */
    public void delete(Set<String> uuids) {
        deleteEntities("form", uuids, mSession.getFormDao(), FormDao.Properties.Uuid);
        deleteEntities("form_version", uuids, mSession.getFormVersionDao(), FormVersionDao.Properties.Uuid);
        deleteEntities("form_version_field", uuids, mSession.getFieldDao(), FieldDao.Properties.Uuid);
        deleteEntities("transaction", uuids, mSession.getTxDao(), TxDao.Properties.Uuid);
        deleteEntities("contact", uuids, mSession.getContactDao(), ContactDao.Properties.Uuid);
        deleteEntities("news_feed", uuids, mSession.getNewsFeedDao(), NewsFeedDao.Properties.Uuid);
        deleteEntities("news_item", uuids, mSession.getNewsItemDao(), NewsItemDao.Properties.Uuid);
        deleteEntities("video_library", uuids, mSession.getVideoLibraryDao(), VideoLibraryDao.Properties.Uuid);
        deleteEntities("video_library_media", uuids, mSession.getVideoDao(), VideoDao.Properties.Uuid);
        deleteEntities("video_event", uuids, mSession.getVideoEventDao(), VideoEventDao.Properties.Uuid);
        deleteEntities("motion_agreement", uuids, mSession.getMotionAgreementDao(), MotionAgreementDao.Properties.Uuid);
        deleteEntities("screen", uuids, mSession.getScreenDao(), ScreenDao.Properties.Uuid);
        deleteEntities("todo_completion", uuids, mSession.getTodoCompletionDao(), TodoCompletionDao.Properties.Uuid);
        deleteEntities("route_activity", uuids, mSession.getRouteActivityDao(), RouteActivityDao.Properties.Uuid);
        deleteEntities("navigation_agreement", uuids,
                mSession.getNavigationAgreementDao(), NavigationAgreementDao.Properties.Uuid);
        deleteEntities("route_preference", uuids, mSession.getRoutePreferenceDao(), RoutePreferenceDao.Properties.Uuid);
        deleteEntities("workflow", uuids, mSession.getWorkflowDao(), WorkflowDao.Properties.Uuid);
        deleteEntities("load_change", uuids, mSession.getLoadChangeDao(), LoadChangeDao.Properties.Uuid);
    }

    /**
     * Call once a sync pass is done. Relationships are completed first, then conversations are
     * deleted or repaired against the remaining transaction rows.
     */
    public void cleanup() {
        Log.d(LOG_TAG, "Cleaning up after completed sync.");
        completeRelationships();
        deleteRemovedConversations();
        updateDepletedConversations();
        // The deletes above do not detach entities, so cached objects for removed rows can stay in
        // the session. Clearing it drops them, and later loads read from the database.
        mSession.clear();
    }

    /**
     * Duplicate uuids collapse to the last entity in list order, and an empty list gives an empty
     * map.
     */
    protected static Map<String, SyncableEntity> indexByUuid(List<SyncableEntity> listOfSyncables) {
        Map<String, SyncableEntity> byUuid = new HashMap<>();
        for (SyncableEntity syncable : listOfSyncables) {
            byUuid.put(syncable.getUuid(), syncable);
        }
        return byUuid;
    }

    /**
     * Reduces rows to their hashes ordered by uuid. For example, (b,h2),(a,h1) becomes [h1,h2].
     */
    protected List<String> getSortedHashes(List<SyncableEntity> listOfSyncables) {
        List<Pair<String, String>> uuidsAndHashes = new ArrayList<>();
        for (SyncableEntity syncable : listOfSyncables) {
            uuidsAndHashes.add(new Pair<>(syncable.getUuid(), syncable.getHash()));
        }
        // Ordering uses String.compareTo, which compares UTF-16 code units and so is independent
        // of locale. The sort is stable, so equal uuids keep the order in which they were loaded.
        Collections.sort(uuidsAndHashes, new Comparator<Pair<String, String>>() {
                @Override
                public int compare(Pair<String, String> one, Pair<String, String> two) {
                    return one.first.compareTo(two.first);
                }
            });

        List<String> hashes = new ArrayList<>();
        for (Pair<String, String> uuidAndHash : uuidsAndHashes) {
            hashes.add(uuidAndHash.second);
        }
        return hashes;
    }

    /**
     * Loads every row of the 18 tables in a fixed order.
     */
    protected List<SyncableEntity> getAllSyncableEntities() {
        List<SyncableEntity> entities = new ArrayList<>();
        try {
            entities.addAll(mSession.getFormDao().loadAll());
            entities.addAll(mSession.getFormVersionDao().loadAll());
            entities.addAll(mSession.getTxDao().loadAll());
            entities.addAll(mSession.getFieldDao().loadAll());
            entities.addAll(mSession.getContactDao().loadAll());
            entities.addAll(mSession.getNewsFeedDao().loadAll());
            entities.addAll(mSession.getNewsItemDao().loadAll());
            entities.addAll(mSession.getVideoLibraryDao().loadAll());
            entities.addAll(mSession.getVideoDao().loadAll());
            entities.addAll(mSession.getVideoEventDao().loadAll());
            entities.addAll(mSession.getMotionAgreementDao().loadAll());
            entities.addAll(mSession.getScreenDao().loadAll());
            entities.addAll(mSession.getTodoCompletionDao().loadAll());
            entities.addAll(mSession.getRouteActivityDao().loadAll());
            entities.addAll(mSession.getNavigationAgreementDao().loadAll());
            entities.addAll(mSession.getRoutePreferenceDao().loadAll());
            entities.addAll(mSession.getWorkflowDao().loadAll());
            entities.addAll(mSession.getLoadChangeDao().loadAll());
        } catch (Exception e) {
            // On a failure the method logs it and returns the rows loaded up to that point, so
            // hashDb then digests only part of the data.
            Log.e(LOG_TAG, "Error reading entities from db: " + e.getMessage());
        }
        return entities;
    }

    /**
     * Each type's new entities are hydrated and inserted, and a missing type gives an empty list.
     */
    protected void createEntities(ImmutableListMultimap<String, Entity> newEntities) {
        createEntity(newEntities.get("form"), "form", mSession.getFormDao(),
                new Form.Serializer());
        createEntity(newEntities.get("form_version"), "form_version",
                mSession.getFormVersionDao(), new FormVersion.Serializer());
        createEntity(newEntities.get("form_version_field"), "form_version_field",
                mSession.getFieldDao(), new Field.Serializer());
        // Stub conversations for conversation_uuid values not yet stored are inserted before the
        // transactions that name them.
        createEntity(buildNewConversations(newEntities.get("transaction")),
                "conversation", mSession.getConversationDao(), new Conversation.Serializer());
        createEntity(newEntities.get("transaction"), "transaction", mSession.getTxDao(),
                new Tx.Serializer());
        createEntity(newEntities.get("contact"), "contact", mSession.getContactDao(),
                new Contact.Serializer());
        createEntity(newEntities.get("news_feed"), "news_feed", mSession.getNewsFeedDao(),
                new NewsFeed.Serializer());
        createEntity(newEntities.get("news_item"), "news_item", mSession.getNewsItemDao(),
                new NewsItem.Serializer());
        createEntity(newEntities.get("video_library"), "video_library",
                mSession.getVideoLibraryDao(), new VideoLibrary.Serializer());
        createEntity(newEntities.get("video_library_media"), "video_library_media",
                mSession.getVideoDao(), new Video.Serializer());
        createEntity(newEntities.get("video_event"), "video_event", mSession.getVideoEventDao(),
                           new VideoEvent.Serializer());
        createEntity(newEntities.get("motion_agreement"), "motion_agreement",
                mSession.getMotionAgreementDao(), new MotionAgreement.Serializer());
        createEntity(newEntities.get("screen"), "screen", mSession.getScreenDao(),
                new Screen.Serializer());
        createEntity(newEntities.get("todo_completion"), "todo_completion",
                mSession.getTodoCompletionDao(), new TodoCompletion.Serializer());
        createEntity(newEntities.get("route_activity"), "route_activity",
                mSession.getRouteActivityDao(), new RouteActivity.Serializer());
        createEntity(newEntities.get("navigation_agreement"), "navigation_agreement",
                mSession.getNavigationAgreementDao(), new NavigationAgreement.Serializer());
        createEntity(newEntities.get("route_preference"), "route_preference",
                mSession.getRoutePreferenceDao(), new RoutePreference.Serializer());
        createEntity(newEntities.get("workflow"), "workflow", mSession.getWorkflowDao(),
                new Workflow.Serializer());
        createEntity(newEntities.get("load_change"), "load_change",
                mSession.getLoadChangeDao(), new LoadChange.Serializer());
    }

    protected void updateEntities(ImmutableListMultimap<String, Entity> existingEntities) {
        updateEntity(existingEntities.get("form"), "form", mSession.getFormDao(),
                new Form.Serializer());
        updateEntity(existingEntities.get("form_version"), "form_version",
                mSession.getFormVersionDao(), new FormVersion.Serializer());
        updateEntity(existingEntities.get("form_version_field"), "form_version_field",
                mSession.getFieldDao(), new Field.Serializer());
        updateEntity(existingEntities.get("transaction"), "transaction", mSession.getTxDao(),
                new Tx.Serializer());
        updateEntity(existingEntities.get("contact"), "contact", mSession.getContactDao(),
                new Contact.Serializer());
        updateEntity(existingEntities.get("news_feed"), "news_feed",
                mSession.getNewsFeedDao(), new NewsFeed.Serializer());
        updateEntity(existingEntities.get("news_item"), "news_item", mSession.getNewsItemDao(),
                new NewsItem.Serializer());
        updateEntity(existingEntities.get("video_library"), "video_library", mSession.getVideoLibraryDao(),
                new VideoLibrary.Serializer());
        updateEntity(existingEntities.get("video_library_media"), "video_library_media",
                mSession.getVideoDao(), new Video.Serializer());
        updateEntity(existingEntities.get("video_event"), "video_event", mSession.getVideoEventDao(),
                               new VideoEvent.Serializer());
        updateEntity(existingEntities.get("motion_agreement"), "motion_agreement",
                mSession.getMotionAgreementDao(), new MotionAgreement.Serializer());
        updateEntity(existingEntities.get("screen"), "screen", mSession.getScreenDao(),
                new Screen.Serializer());
        updateEntity(existingEntities.get("todo_completion"), "todo_completion",
                mSession.getTodoCompletionDao(), new TodoCompletion.Serializer());
        updateEntity(existingEntities.get("route_activity"), "route_activity",
                mSession.getRouteActivityDao(), new RouteActivity.Serializer());
        updateEntity(existingEntities.get("navigation_agreement"), "navigation_agreement",
                mSession.getNavigationAgreementDao(), new NavigationAgreement.Serializer());
        updateEntity(existingEntities.get("route_preference"), "route_preference",
                mSession.getRoutePreferenceDao(), new RoutePreference.Serializer());
        updateEntity(existingEntities.get("workflow"), "workflow",
                mSession.getWorkflowDao(), new Workflow.Serializer());
        updateEntity(existingEntities.get("load_change"), "load_change",
                mSession.getLoadChangeDao(), new LoadChange.Serializer());
    }

    /**
     * Gson builds a fresh instance of the serializer's class from each entity's properties; the
     * passed serializer only supplies that class. create(mSession) then turns it into a row.
     * Entities that fail to parse or build are logged and skipped, and the rest are inserted in
     * one transaction. remote.type is not checked here, because callers already pick entities by
     * type key.
     */
    protected <T extends SyncableEntity> void createEntity(ImmutableList<Entity> entities,
            String type, AbstractDao<T, Long> dao, EntitySerializer<T> serializer) {
        if (entities.size() > 0) {
            Log.d(LOG_TAG, "Creating " + entities.size() + " " + type + " entities");
        }
        List<T> hydratedEntities = new ArrayList<T>();
        for (Entity remote : entities) {
            try {
                EntitySerializer<T> parsed = TreeSync.sGson.fromJson(remote.properties, serializer.getClass());
                hydratedEntities.add(parsed.create(mSession));
            } catch (Exception e) {
                Log.e(LOG_TAG, "Couldn't parse json for an entity: " + remote.properties, e);
            }
        }
        dao.insertInTx(hydratedEntities);
    }
    /**
     * For each remote entity, the method checks its type, loads the local row by uuid, overlays
     * the parsed fields and saves it. Entities with the wrong type, no matching row, or a parse
     * failure are logged and skipped, and the rest of the batch continues.
     */
    protected <T extends SyncableEntity> void updateEntity(ImmutableList<Entity> entities,
            String type, AbstractDao<T, Long> dao, EntitySerializer<T> serializer) {
        if (entities.size() > 0) {
            Log.d(LOG_TAG, "Updating " + entities.size() + " " + type + " entities");
        }
        for (Entity remote : entities) {
            final String uuid = getEntityUuidFn.apply(remote);
            if (!remote.type.equals(type)) {
                Log.e(LOG_TAG, "Expected '" + type + "' type for " + uuid +
                        "; was '" + remote.type + "'");
                continue;
            }

            // T is the table alias greenDAO uses in raw queries. unique() returns null when no row
            // matches and throws when several do; that throw is outside the try and leaves the
            // loop.
            T localEntity = dao.queryRawCreate("WHERE T.UUID = ?", uuid).forCurrentThread()
                    .unique();
            if (localEntity == null) {
                Log.e(LOG_TAG, "An entity with uuid " + uuid + " was expected to exist but could not be found.");
                continue;
            }
            try {
                // Each entity is written in its own updateInTx call, so one failure does not undo
                // earlier updates.
                EntitySerializer<T> parsed = TreeSync.sGson.fromJson(remote.properties, serializer.getClass());
                parsed.update(localEntity);
                dao.updateInTx(localEntity);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Couldn't parse json for an entity: " + remote.properties, e);
            }
        }
    }

    /**
     * Builds "conversation" entities holding only a uuid, one for each distinct conversation_uuid
     * among the new transactions that has no stored conversation. For example, transactions naming
     * c1, c1 and c2, with c2 already stored, give one stub for c1.
     */
    protected ImmutableList<Entity> buildNewConversations(ImmutableList<Entity> createdTransactions) {
        Collection<String> existingUuids = Collections2.transform(
                mSession.getConversationDao().loadAll(),
                new Function<Conversation, String>() {
                    public String apply(Conversation conversation) {
                        return conversation.getUuid();
                    }
                });

        // A set is used so that several transactions in one conversation produce a single stub.
        Set<String> newUuids = Sets.newHashSet(Collections2.transform(createdTransactions,
                new Function<Entity, String>() {
                    public String apply(Entity entity) {
                        return entity.properties.get("conversation_uuid").getAsString();
                    }
                }));
        List<Entity> newEntities = new ArrayList<Entity>();
        // existingUuids is a lazy view over every loaded conversation, read in full during this
        // removal.
        newUuids.removeAll(existingUuids);
        for (String uuid : newUuids) {
            Entity newEntity = new Entity();
            newEntity.type = "conversation";
            newEntity.properties = new JsonObject();
            newEntity.properties.addProperty("uuid", uuid);
            newEntities.add(newEntity);
        }

        return ImmutableList.copyOf(newEntities);
    }

    /**
     * Deletes rows whose uuid column is in the set. The uuids are sent in chunks of at most 100 to
     * keep each IN list bounded; for example, 250 uuids give queries of 100, 100 and 50. An empty
     * set runs no query.
     */
    protected <T extends SyncableEntity> void deleteEntities(String type, Set<String> uuids,
            AbstractDao<T, Long> dao, Property uuidProperty) {
        for (List list : Lists.partition(new ArrayList<String>(uuids), 100)) {
            dao.queryBuilder()
                .where(uuidProperty.in(list))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Each model fills in its own missing links from the current session, in this order. The order
     * matters because it runs before conversations are deleted or repaired.
     */
    protected void completeRelationships() {
        Form.completeInactive(mSession);
        FormVersion.completeInactive(mSession);
        Field.completeInactive(mSession);
        Tx.completeInactive(mSession);
        Conversation.completeInactive(mSession);
        Video.completeInactive(mSession);
        NewsItem.completeInactive(mSession);
    }

    /**
     * Deletes every conversation whose _ID does not appear as a conversation id in any TX row,
     * such as one whose transactions were all deleted in this sync.
     */
    protected void deleteRemovedConversations() {
        mSession.getConversationDao().queryBuilder()
            .where(new WhereCondition.StringCondition(
                        "_ID NOT IN (SELECT DISTINCT "
                        + TxDao.Properties.ConversationId.columnName + " FROM TX)")
                    )
            .buildDelete()
            .forCurrentThread()
            .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Finds conversations whose first or last transaction id points to no TX row and lets each one
     * rebuild its links. Under SQL rules, a NULL id never equals a TX id, so a conversation with a
     * NULL first or last id is also selected.
     */
    private void updateDepletedConversations() {
        // T refers to the conversation table in the outer query, so each subquery checks that
        // conversation's own transaction id against TX.
        String firstNotExistString = String.format(
                "NOT EXISTS (SELECT _ID FROM %s WHERE %s.%s = T.%s)",
                "TX", "TX", TxDao.Properties.Id.columnName,
                ConversationDao.Properties.FirstTransactionId.columnName);
        String lastNotExistString = String.format(
                "NOT EXISTS (SELECT _ID FROM %s WHERE %s.%s = T.%s)",
                "TX", "TX", TxDao.Properties.Id.columnName,
                ConversationDao.Properties.LastTransactionId.columnName);

        List<Conversation> orphanedByFirstTx = mSession.getConversationDao().queryBuilder().where(
                new WhereCondition.StringCondition(firstNotExistString)).list();

        List<Conversation> orphanedByLastTx = mSession.getConversationDao().queryBuilder().where(
                new WhereCondition.StringCondition(lastNotExistString)).list();

        // The two result lists are merged into a set so that a conversation found by both queries
        // is repaired once, as long as both queries return equal objects for it.
        Set<Conversation> toRepair = new HashSet<Conversation>();
        toRepair.addAll(orphanedByFirstTx);
        toRepair.addAll(orphanedByLastTx);

        // Repairs run after deleteRemovedConversations, so conversations with no transactions left
        // are already gone and are not repaired.
        for (Conversation conv : toRepair) {
            conv.repairRelationships(mSession);
        }
    }
}
