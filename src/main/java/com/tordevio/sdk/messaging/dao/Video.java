/*
 * Holds one synced video-library item as a greenDAO entity and converts it to and from the sync
 * layer. Rows are read and written by VideoDao, which attaches each loaded entity to a DaoSession.
 * That session backs the lazy videoLibrary lookup and the delete, update and refresh calls, which
 * throw DaoException while the entity is detached. Incoming data goes through Serializer, which
 * stores new items inactive with only the library's server uuid; completeInactive later resolves
 * that uuid to a local VideoLibrary row and marks the items active. getProperties builds the
 * outgoing map, preferring the linked library's uuid.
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
 * One item of a video library, synced as "video_library_media": a video or a PDF, as
 * mediaType says. progress runs from 0 to 1, 0 when never watched.
 */
public class Video implements SyncableEntity {
    /**
     * Returned by getType as the sync type name for this entity.
     */
    public static final String SERIALIZATION_TYPE = "video_library_media";

    private Long id;
    private String uuid;
    private String hash;
    private String title;
    private String mediaType;
    private String videoUrl;
    private String thumbnailUrl;
    private Integer sort;
    /**
     * May be null in memory or in the row; getProgress reports null as 0.
     */
    private Float progress;
    private Date createdAt;
    private Boolean active;
    /**
     * Local foreign key to VideoLibrary; the cached relation is checked against this value through
     * videoLibrary__resolvedKey.
     */
    private Long videoLibraryId;
    /**
     * Server-side library reference, kept until completeInactive links the local library and then
     * cleared.
     */
    private String videoLibraryUuid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VideoDao myDao;

    private VideoLibrary videoLibrary;
    /**
     * The videoLibraryId the cached videoLibrary was loaded for; null means nothing has been
     * resolved yet.
     */
    private Long videoLibrary__resolvedKey;


    public Video() {
    }

    public Video(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order VideoDao.readEntity reads, offsets 0 to 12.
     */
    public Video(Long id, String uuid, String hash, String title, String mediaType, String videoUrl, String thumbnailUrl, Integer sort, Float progress, Date createdAt, Boolean active, Long videoLibraryId, String videoLibraryUuid) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.title = title;
        this.mediaType = mediaType;
        this.videoUrl = videoUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.sort = sort;
        this.progress = progress;
        this.createdAt = createdAt;
        this.active = active;
        this.videoLibraryId = videoLibraryId;
        this.videoLibraryUuid = videoLibraryUuid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, so delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getVideoDao() : null;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Float getProgress() {
        // Null becomes 0f, so this getter never returns null; VideoDao.bindValues reads it, so a
        // null progress is written to the row as 0.
        return progress == null ? 0f : progress;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getVideoLibraryId() {
        return videoLibraryId;
    }

    public void setVideoLibraryId(Long videoLibraryId) {
        this.videoLibraryId = videoLibraryId;
    }

    public String getVideoLibraryUuid() {
        return videoLibraryUuid;
    }

    public void setVideoLibraryUuid(String videoLibraryUuid) {
        this.videoLibraryUuid = videoLibraryUuid;
    }

    /** To-one relationship, resolved on first access. */
    public VideoLibrary getVideoLibrary() {
        // Reads the current key each call, so a later setVideoLibraryId is picked up on the next
        // access.
        Long __key = this.videoLibraryId;
        // Loads again whenever the key differs from the one last resolved; while videoLibraryId is
        // null the resolved key stays null, so every call goes to the DAO.
        if (videoLibrary__resolvedKey == null || !videoLibrary__resolvedKey.equals(__key)) {
            // Only reached when a load is needed; a cached match is returned even on a detached
            // entity.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoLibraryDao targetDao = daoSession.getVideoLibraryDao();
            VideoLibrary videoLibraryNew = targetDao.load(__key);
            // The load runs outside the lock; only the pair of cache fields is set together.
            synchronized (this) {
                videoLibrary = videoLibraryNew;
                videoLibrary__resolvedKey = __key;
            }
        }
        return videoLibrary;
    }

    public void setVideoLibrary(VideoLibrary videoLibrary) {
        synchronized (this) {
            this.videoLibrary = videoLibrary;
            // Keeps id, cached object and resolved key in step, so getVideoLibrary returns this
            // object without a load; a null library clears the link.
            videoLibraryId = videoLibrary == null ? null : videoLibrary.getId();
            videoLibrary__resolvedKey = videoLibraryId;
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
        props.put("title", title);
        props.put("media_type", mediaType);
        props.put("video_url", videoUrl);
        props.put("thumbnail_url", thumbnailUrl);
        props.put("sort", sort);
        // The raw field, so a null progress is sent as null here even though getProgress gives 0.
        props.put("progress", progress);
        props.put("created_at", createdAt);
        // Falls back to videoLibraryUuid when no library row is linked; getVideoLibrary may load
        // from the DAO or throw DaoException on a detached entity.
        props.put("video_library_uuid", getVideoLibrary() == null ? videoLibraryUuid : getVideoLibrary().getUuid());
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // A new empty list each call; this entity has no related entities to sync.
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public boolean isVideo() {
        // Exact, case-sensitive comparison; a null mediaType makes both isVideo and isPdf false.
        return "video".equals(mediaType);
    }

    public boolean isPdf() {
        return "pdf".equals(mediaType);
    }

    public static void completeInactive(DaoSession daoSession) {
        // Picks up rows stored inactive, as Serializer.create leaves new items.
        for (Video video : daoSession.getVideoDao().queryBuilder()
                .where(VideoDao.Properties.Active.eq(false)).list()) {
            if (video.getVideoLibraryUuid() != null) {
                // Looks up the local library by the server uuid stored on the video.
                VideoLibrary library = daoSession.getVideoLibraryDao().queryBuilder()
                    .where(VideoLibraryDao.Properties.Uuid.eq(video.getVideoLibraryUuid()))
                    .unique();
                if (library == null) {
                    // One missing library aborts the whole run, leaving videos handled so far
                    // updated and the rest still inactive.
                    throw new SyncException("Couldn't find video library " + video.getVideoLibraryUuid() + " for video " + video.getUuid());
                }
                // Sets videoLibraryId from the library's row id before the uuid is cleared, so
                // getProperties then reads the uuid through the link.
                video.setVideoLibrary(library);
                video.setVideoLibraryUuid(null);
            }
            // Videos with no library uuid are activated too, keeping whatever videoLibraryId they
            // already hold.
            video.setActive(true);
            // Rows loaded through VideoDao are attached by its attachEntity, so update has a DAO
            // to write through here.
            video.update();
        }
    }

    /**
     * Public fields hold the decoded sync payload; create builds a new entity from them and update
     * copies the fields the server may change later.
     */
    public static class Serializer implements EntitySerializer<Video> {
        public String uuid;
        public String hash;
        public String title;
        public String mediaType;
        public String videoUrl;
        public String thumbnailUrl;
        public Integer sort;
        public Float progress;
        public Date createdAt;
        public String videoLibraryUuid;

        @Override
        public Video create(DaoSession session) {
            // uuid, createdAt and videoLibraryUuid are set only here, so later server updates
            // never change them.
            Video entity = new Video();
            entity.setUuid(uuid);
            entity.setCreatedAt(createdAt);
            entity.setVideoLibraryUuid(videoLibraryUuid);
            // Reuses update so both paths copy the same set of changeable fields.
            update(entity);
            // Left inactive so completeInactive later links it to its local library; the entity is
            // not saved here.
            entity.setActive(false);
            return entity;
        }

        @Override
        public void update(Video entity) {
            entity.setHash(hash);
            entity.setTitle(title);
            entity.setMediaType(mediaType);
            entity.setVideoUrl(videoUrl);
            entity.setThumbnailUrl(thumbnailUrl);
            entity.setSort(sort);
            entity.setProgress(progress);
        }
    }
}
