/*
 * Holds one news item both as a greenDAO entity and as a sync record. Sync first builds items
 * through Serializer, which leaves them inactive and holding only the feed's uuid. After they are
 * saved, completeInactive looks up each pending feed by uuid, links it by local id, clears the
 * uuid and marks the item active. getNewsFeed loads the linked feed lazily through the session
 * that __setDaoSession hands in. getProperties reports the feed uuid from that link, and delete,
 * update and refresh need the same session.
 */
package com.tordevio.sdk.messaging.dao;

import com.google.common.collect.Lists;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncException;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import de.greenrobot.dao.DaoException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One news article, synced as "news_item". Its feed is resolved from the synced feed uuid by
 * completeInactive; items without a feed are shown on their own.
 */
public class NewsItem implements SyncableEntity {
    public static final String SERIALIZATION_TYPE = "news_item";

    private Long id;
    private String uuid;
    private String hash;
    private Long newsFeedId;
    /**
     * Feed uuid as received from sync, kept only until completeInactive turns it into newsFeedId
     * and sets this to null.
     */
    private String newsFeedUuid;
    /**
     * False for items built by Serializer that still wait for completeInactive; stored in the
     * table as 1 or 0.
     */
    private Boolean active;
    private Date createdAt;
    private Date readAt;
    private Date deletedAt;
    private String title;
    private String body;
    private String imageUrl;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NewsItemDao myDao;

    private NewsFeed newsFeed;
    /**
     * The newsFeedId that the cached newsFeed was loaded for; null means nothing has been resolved
     * yet.
     */
    private Long newsFeed__resolvedKey;


    public NewsItem() {
    }

    public NewsItem(Long id) {
        this.id = id;
    }

    public NewsItem(Long id, String uuid, String hash, Long newsFeedId, String newsFeedUuid, Boolean active, Date createdAt, Date readAt, Date deletedAt, String title, String body, String imageUrl) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.newsFeedId = newsFeedId;
        this.newsFeedUuid = newsFeedUuid;
        this.active = active;
        this.createdAt = createdAt;
        this.readAt = readAt;
        this.deletedAt = deletedAt;
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh throw until the entity
        // is attached again.
        myDao = daoSession != null ? daoSession.getNewsItemDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Long getNewsFeedId() {
        return newsFeedId;
    }

    public void setNewsFeedId(Long newsFeedId) {
        this.newsFeedId = newsFeedId;
    }

    public String getNewsFeedUuid() {
        return newsFeedUuid;
    }

    public void setNewsFeedUuid(String newsFeedUuid) {
        this.newsFeedUuid = newsFeedUuid;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getReadAt() {
        return readAt;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** To-one relationship, resolved on first access. */
    public NewsFeed getNewsFeed() {
        // Compares the current foreign key with the one the cache was filled for. If newsFeedId
        // changes from 5 to 7, the next call loads feed 7 instead of returning feed 5.
        Long __key = this.newsFeedId;
        if (newsFeed__resolvedKey == null || !newsFeed__resolvedKey.equals(__key)) {
            // Only a cache miss needs the session, so a detached item can still return a feed that
            // was already resolved or set through setNewsFeed.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NewsFeedDao targetDao = daoSession.getNewsFeedDao();
            NewsFeed newsFeedNew = targetDao.load(__key);
            // The load runs outside the lock, and only the pair of cache fields is swapped
            // together, so the feed and its key always change as one.
            synchronized (this) {
                newsFeed = newsFeedNew;
                newsFeed__resolvedKey = __key;
            }
        }
        return newsFeed;
    }

    public void setNewsFeed(NewsFeed newsFeed) {
        synchronized (this) {
            this.newsFeed = newsFeed;
            // Keeps the id, the cached feed and the resolved key in step, so getNewsFeed returns
            // this feed without a database load.
            newsFeedId = newsFeed == null ? null : newsFeed.getId();
            newsFeed__resolvedKey = newsFeedId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("hash", hash);
        // A linked feed wins, and while the item is still pending the uuid from sync is reported
        // instead. Because getNewsFeed runs here, an item with nothing resolved and no session
        // throws DaoException.
        props.put("news_feed_uuid", getNewsFeed() == null ? newsFeedUuid : getNewsFeed().getUuid());
        props.put("title", title);
        props.put("body", body);
        props.put("image_url", imageUrl);
        props.put("created_at", createdAt);
        props.put("read_at", readAt);
        props.put("deleted_at", deletedAt);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Returns a new empty list, so no related entities are synced along with an item.
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public static void completeInactive(DaoSession daoSession) {
        // Matches only rows whose ACTIVE column equals false, so rows with a NULL ACTIVE are left
        // alone; the items come from this session's DAO and can therefore call update.
        for (NewsItem item : daoSession.getNewsItemDao().queryBuilder()
                .where(NewsItemDao.Properties.Active.eq(false)).list()) {
            // Items without a pending feed uuid skip the lookup and are only activated.
            if (item.getNewsFeedUuid() != null) {
                NewsFeed feed = daoSession.getNewsFeedDao().queryBuilder()
                    .where(NewsFeedDao.Properties.Uuid.eq(item.getNewsFeedUuid()))
                    .unique();
                // A missing feed ends the loop with an exception; items handled earlier in the
                // loop have already been updated, and later ones stay inactive.
                if (feed == null) {
                    throw new SyncException("Couldn't find news feed " + item.getNewsFeedUuid() + " for news item " + item.getUuid());
                }
                item.setNewsFeed(feed);
                // Clearing the uuid only after the link is set means getProperties now reports the
                // linked feed's uuid.
                item.setNewsFeedUuid(null);
            }
            item.setActive(true);
            item.update();
        }
    }

    public static class Serializer implements EntitySerializer<NewsItem> {
        public String uuid;
        public String hash;
        public String newsFeedUuid;
        public String title;
        public String body;
        public String imageUrl;
        public Date createdAt;
        public Date readAt;
        public Date deletedAt;

        /**
         * uuid, createdAt and the feed uuid are set only here. Later syncs go through update,
         * which changes only content fields and leaves identity, creation time and the feed link
         * as they were.
         */
        @Override
        public NewsItem create(DaoSession session) {
            NewsItem entity = new NewsItem();
            entity.setUuid(uuid);
            entity.setCreatedAt(createdAt);
            entity.setNewsFeedUuid(newsFeedUuid);
            update(entity);
            // Set after update so that every new item starts inactive until completeInactive
            // resolves its feed.
            entity.setActive(false);
            return entity;
        }

        @Override
        public void update(NewsItem entity) {
            entity.setHash(hash);
            entity.setTitle(title);
            entity.setBody(body);
            entity.setImageUrl(imageUrl);
            entity.setReadAt(readAt);
            entity.setDeletedAt(deletedAt);
        }
    }
}
