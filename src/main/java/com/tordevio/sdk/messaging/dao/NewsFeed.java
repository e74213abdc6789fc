package com.tordevio.sdk.messaging.dao;

import com.google.common.collect.Lists;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import de.greenrobot.dao.DaoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A feed of news items, found by its slug, synced as "news_feed".
 */
public class NewsFeed implements SyncableEntity {
    public static final String SERIALIZATION_TYPE = "news_feed";

    private Long id;
    private String uuid;
    private String hash;
    private String slug;
    private Boolean active;
    private Date createdAt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NewsFeedDao myDao;

    private List<NewsItem> newsItems;

    public NewsFeed() {
    }

    public NewsFeed(Long id) {
        this.id = id;
    }

    public NewsFeed(Long id, String uuid, String hash, String slug, Boolean active, Date createdAt) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.slug = slug;
        this.active = active;
        this.createdAt = createdAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // With a null session, myDao is null too, so delete, update and refresh throw until the
        // entity is attached again.
        myDao = daoSession != null ? daoSession.getNewsFeedDao() : null;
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

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<NewsItem> getNewsItems() {
        // The query runs outside the lock, so two threads may both query. The check inside the
        // lock keeps the first result, and every caller sees the same list.
        if (newsItems == null) {
            if (daoSession == null) {
                // A detached feed throws here unless setNewsItems has already supplied a list.
                throw new DaoException("Entity is detached from DAO context");
            }
            NewsItemDao targetDao = daoSession.getNewsItemDao();
            List<NewsItem> newsItemsNew = targetDao._queryNewsFeed_NewsItems(id);
            synchronized (this) {
                if(newsItems == null) {
                    newsItems = newsItemsNew;
                }
            }
        }
        return newsItems;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNewsItems() {
        // Synchronized with the assignment in getNewsItems, so a reset is not overwritten by that
        // assignment.
        newsItems = null;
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
        // Only the feed's own fields are sent. id, active and the news items are left out, and
        // null fields are still put.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("hash", hash);
        props.put("slug", slug);
        props.put("created_at", createdAt);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // News items are not synced as relationships of the feed.
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    /** Sets the items of a feed that is not stored (the items without a feed). */
    public void setNewsItems(List<NewsItem> newsItems) {
        // The list is stored as given. getNewsItems returns it without querying until
        // resetNewsItems is called.
        this.newsItems = newsItems;
    }

    /** The feed's items, newest first; items without a date come last. */
    public List<NewsItem> getSortedNewsItems() {
        // Sorting a copy leaves the cached list in its original order.
        List<NewsItem> sorted = new ArrayList<NewsItem>(getNewsItems());
        Collections.sort(sorted, new Comparator<NewsItem>() {
            @Override
            public int compare(NewsItem a, NewsItem b) {
                // Undated items sort after dated ones, and two undated items compare equal. For
                // example, [undated, t1, t2] with t2 later than t1 sorts as [t2, t1, undated].
                if (a.getCreatedAt() == null || b.getCreatedAt() == null) {
                    return a.getCreatedAt() == null ? (b.getCreatedAt() == null ? 0 : 1) : -1;
                }
                // b is compared to a, not a to b, which gives newest first.
                return b.getCreatedAt().compareTo(a.getCreatedAt());
            }
        });
        return sorted;
    }

    public static class Serializer implements EntitySerializer<NewsFeed> {
        public String uuid;
        public String hash;
        public String slug;
        public Date createdAt;

        @Override
        public NewsFeed create(DaoSession session) {
            NewsFeed entity = new NewsFeed();
            // uuid and createdAt are set only when the feed is first created. update never touches
            // them, so later syncs cannot change them.
            entity.setUuid(uuid);
            entity.setCreatedAt(createdAt);
            update(entity);
            // active is set only on create. Later syncs keep the local value.
            entity.setActive(true);
            return entity;
        }

        @Override
        public void update(NewsFeed entity) {
            entity.setHash(hash);
            entity.setSlug(slug);
        }
    }
}
