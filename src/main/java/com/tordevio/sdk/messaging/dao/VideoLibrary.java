package com.tordevio.sdk.messaging.dao;

import com.google.common.collect.Lists;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import de.greenrobot.dao.DaoException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A library of videos and documents, found by its slug, synced as "video_library".
 */
public class VideoLibrary implements SyncableEntity {
    /**
     * Wire type name returned by getType; changing it changes the type sent for every library.
     */
    public static final String SERIALIZATION_TYPE = "video_library";

    private Long id;
    private String uuid;
    private String hash;
    private String slug;
    private String description;
    /**
     * Local flag only: getProperties does not send it, and the Serializer sets it true on
     * creation.
     */
    private Boolean active;
    private Date createdAt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VideoLibraryDao myDao;

    /**
     * Loaded lazily by getVideos; null means not loaded yet, or reset.
     */
    private List<Video> videos;

    public VideoLibrary() {
    }

    public VideoLibrary(Long id) {
        this.id = id;
    }

    public VideoLibrary(Long id, String uuid, String hash, String slug, String description, Boolean active, Date createdAt) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.slug = slug;
        this.description = description;
        this.active = active;
        this.createdAt = createdAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getVideoLibraryDao() : null;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
    public List<Video> getVideos() {
        if (videos == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoDao targetDao = daoSession.getVideoDao();
            // The query runs outside the lock, so two threads may both query; only the first
            // result is kept below.
            List<Video> videosNew = targetDao._queryVideoLibrary_Videos(id);
            synchronized (this) {
                // Re-checked under the lock so a list already set by another thread is not
                // replaced.
                if(videos == null) {
                    videos = videosNew;
                }
            }
        }
        return videos;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetVideos() {
        // Only clears the cache; the next getVideos call queries again, so the session must still
        // be attached.
        videos = null;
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
        // Keys are snake_case wire names; active and id are not sent.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("hash", hash);
        props.put("slug", slug);
        props.put("description", description);
        props.put("created_at", createdAt);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // No child entities are synced with a library; videos are not included.
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public static class Serializer implements EntitySerializer<VideoLibrary> {
        public String uuid;
        public String hash;
        public String slug;
        public String description;
        public Date createdAt;

        @Override
        public VideoLibrary create(DaoSession session) {
            // uuid and createdAt are set only here, so later server updates never change them.
            VideoLibrary entity = new VideoLibrary();
            entity.setUuid(uuid);
            entity.setCreatedAt(createdAt);
            update(entity);
            // Set after update so every new library starts active; update leaves active untouched.
            entity.setActive(true);
            return entity;
        }

        @Override
        public void update(VideoLibrary entity) {
            entity.setHash(hash);
            entity.setSlug(slug);
            entity.setDescription(description);
        }
    }
}
