/*
 * Holds one record of a video being viewed as a greenDAO entity, read and written by
 * VideoEventDao. Like the other entities it is attached to a DaoSession that backs a lazy link to
 * the local Video and the delete, update and refresh calls, which throw DaoException while
 * detached. Serializer builds new events from the sync payload as active at once and afterwards
 * only takes the hash from the server. getProperties sends the uuids, hash, time and event type;
 * the local videoId and active flag are not sent.
 */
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
 * A record that the driver watched part or all of a video, synced as "video_event".
 */
public class VideoEvent implements SyncableEntity {
    /**
     * Name of the sync type, returned by getType.
     */
    public static final String SERIALIZATION_TYPE = "video_event";

    /**
     * Event kinds with their wire strings; the entity keeps the string itself in videoEventType,
     * so value() is what belongs there.
     */
    public enum Type {
        PARTIAL("partial"), COMPLETE("complete");

        /**
         * The string form stored in videoEventType and sent as video_event_type.
         */
        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    private Long id;
    private String uuid;
    private String hash;
    private Date createdAt;
    /**
     * The video's server uuid, sent by getProperties whether or not videoId is set.
     */
    private String videoUuid;
    private String videoEventType;
    private Boolean active;
    /**
     * Local foreign key to Video; the cached relation is checked against it through
     * video__resolvedKey.
     */
    private Long videoId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VideoEventDao myDao;

    private Video video;
    /**
     * The videoId the cached video was loaded for; null until first resolved.
     */
    private Long video__resolvedKey;


    public VideoEvent() {
    }

    public VideoEvent(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column offsets 0 to 7 that VideoEventDao.readEntity reads.
     */
    public VideoEvent(Long id, String uuid, String hash, Date createdAt, String videoUuid, String videoEventType, Boolean active, Long videoId) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.createdAt = createdAt;
        this.videoUuid = videoUuid;
        this.videoEventType = videoEventType;
        this.active = active;
        this.videoId = videoId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVideoEventDao() : null;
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getVideoUuid() {
        return videoUuid;
    }

    public void setVideoUuid(String videoUuid) {
        this.videoUuid = videoUuid;
    }

    public String getVideoEventType() {
        return videoEventType;
    }

    public void setVideoEventType(String videoEventType) {
        this.videoEventType = videoEventType;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    /** To-one relationship, resolved on first access. */
    public Video getVideo() {
        Long __key = this.videoId;
        // Loads again whenever videoId differs from the last resolved key; a null videoId never
        // caches, so each such call goes to the DAO.
        if (video__resolvedKey == null || !video__resolvedKey.equals(__key)) {
            // Only reached when a load is needed; a cached match is returned even while detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoDao targetDao = daoSession.getVideoDao();
            Video videoNew = targetDao.load(__key);
            synchronized (this) {
                video = videoNew;
                video__resolvedKey = __key;
            }
        }
        return video;
    }

    public void setVideo(Video video) {
        synchronized (this) {
            this.video = video;
            // Id, object and resolved key change together, so getVideo returns this object without
            // loading.
            videoId = video == null ? null : video.getId();
            video__resolvedKey = videoId;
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
        props.put("created_at", createdAt);
        // The stored uuid is sent, not the uuid of the linked Video.
        props.put("video_uuid", videoUuid);
        props.put("video_event_type", videoEventType);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // A new empty list each call; events have no related entities to sync.
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public static class Serializer implements EntitySerializer<VideoEvent> {
        public String uuid;
        public String hash;
        public Date createdAt;
        public String videoUuid;
        public String videoEventType;

        @Override
        public VideoEvent create(DaoSession session) {
            VideoEvent entity = new VideoEvent();
            entity.setUuid(uuid);
            entity.setCreatedAt(createdAt);
            entity.setVideoUuid(videoUuid);
            entity.setVideoEventType(videoEventType);
            entity.setHash(hash);
            // Events need no linking step, so they start active; videoId is left unset and the
            // entity is not saved here.
            entity.setActive(true);
            return entity;
        }

        @Override
        public void update(VideoEvent entity) {
            // Only the hash is taken on later syncs; type, video and time stay as first created.
            entity.setHash(hash);
        }
    }
}
