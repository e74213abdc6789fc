/*
 * Holds a synced form record and its links to form versions: a current version kept as a lazily
 * loaded to-one reference, and the list of all versions loaded on demand. Sync writes arrive
 * through Serializer, which stores the current version only as a uuid and marks the form inactive;
 * completeInactive later turns that uuid into a real link and sets active. getProperties and
 * getRelationships turn the entity back into sync data, preferring the linked version's uuid once
 * resolved. Relation getters and delete, update and refresh need a session set by __setDaoSession
 * and throw DaoException without one whenever they must reach the database.
 */
package com.tordevio.sdk.messaging.dao;

import com.google.common.collect.Lists;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncException;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import de.greenrobot.dao.DaoException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server-defined form, synced as "form". It points at its current FormVersion, which
 * completeInactive resolves from the synced uuid; the form counts as active once resolved.
 */
public class Form implements SyncableEntity {
    public static final String SERIALIZATION_TYPE = "form";

    private Long id;
    private String uuid;
    private String hash;
    private String code;
    private Boolean active;
    private Boolean displayInSendMessageList;
    private Boolean allowedMultipleTimes;
    /**
     * Row id of the linked version once completeInactive resolves it; currentFormVersionUuid holds
     * the synced uuid until then and is cleared on linking.
     */
    private Long currentFormVersionId;
    private String currentFormVersionUuid;
    private Date createdAt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FormDao myDao;

    /**
     * Cached target of currentFormVersionId; currentFormVersion__resolvedKey records the id it was
     * loaded for, with null meaning nothing loaded yet or a link set to an unsaved version.
     */
    private FormVersion currentFormVersion;
    private Long currentFormVersion__resolvedKey;

    /**
     * Null until first read or after resetFormVersions, and then filled from the database by
     * getFormVersions.
     */
    private List<FormVersion> formVersions;

    public Form() {
    }

    public Form(Long id) {
        this.id = id;
    }

    public Form(Long id, String uuid, String hash, String code, Boolean active, Boolean displayInSendMessageList, Boolean allowedMultipleTimes, Long currentFormVersionId, String currentFormVersionUuid, Date createdAt) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.code = code;
        this.active = active;
        this.displayInSendMessageList = displayInSendMessageList;
        this.allowedMultipleTimes = allowedMultipleTimes;
        this.currentFormVersionId = currentFormVersionId;
        this.currentFormVersionUuid = currentFormVersionUuid;
        this.createdAt = createdAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getFormDao() : null;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getDisplayInSendMessageList() {
        return displayInSendMessageList;
    }

    public void setDisplayInSendMessageList(Boolean displayInSendMessageList) {
        this.displayInSendMessageList = displayInSendMessageList;
    }

    public Boolean getAllowedMultipleTimes() {
        return allowedMultipleTimes;
    }

    public void setAllowedMultipleTimes(Boolean allowedMultipleTimes) {
        this.allowedMultipleTimes = allowedMultipleTimes;
    }

    public Long getCurrentFormVersionId() {
        return currentFormVersionId;
    }

    public void setCurrentFormVersionId(Long currentFormVersionId) {
        this.currentFormVersionId = currentFormVersionId;
    }

    public String getCurrentFormVersionUuid() {
        return currentFormVersionUuid;
    }

    public void setCurrentFormVersionUuid(String currentFormVersionUuid) {
        this.currentFormVersionUuid = currentFormVersionUuid;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /** To-one relationship, resolved on first access. */
    public FormVersion getCurrentFormVersion() {
        Long __key = this.currentFormVersionId;
        // Reloads when the stored id differs from the id the cache was loaded for: a cache loaded
        // for 5 with currentFormVersionId then set to 7 loads id 7. When both are null, an already
        // cached object is kept, so a version set through setCurrentFormVersion without an id is
        // returned without a session.
        if (currentFormVersion__resolvedKey == null ? (__key != null || currentFormVersion == null) : !currentFormVersion__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormVersionDao targetDao = daoSession.getFormVersionDao();
            // The load runs outside the lock; only the two-field update below is synchronized, so
            // readers never see a version paired with another key.
            FormVersion currentFormVersionNew = targetDao.load(__key);
            synchronized (this) {
                currentFormVersion = currentFormVersionNew;
                currentFormVersion__resolvedKey = __key;
            }
        }
        return currentFormVersion;
    }

    public void setCurrentFormVersion(FormVersion currentFormVersion) {
        synchronized (this) {
            this.currentFormVersion = currentFormVersion;
            // Takes the id from the version itself, so an unsaved version with a null id leaves
            // the foreign key null while still being cached.
            currentFormVersionId = currentFormVersion == null ? null : currentFormVersion.getId();
            currentFormVersion__resolvedKey = currentFormVersionId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FormVersion> getFormVersions() {
        if (formVersions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormVersionDao targetDao = daoSession.getFormVersionDao();
            // The result of _queryForm_FormVersions for this form's id stays cached until
            // resetFormVersions, so versions inserted later are not seen before then.
            List<FormVersion> formVersionsNew = targetDao._queryForm_FormVersions(id);
            synchronized (this) {
                // Checked again under the lock so, if two threads race, the list stored first wins
                // and both return it.
                if(formVersions == null) {
                    formVersions = formVersionsNew;
                }
            }
        }
        return formVersions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFormVersions() {
        formVersions = null;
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
        // The map carries no id or active entry; keys use the snake_case names of the sync format.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("hash", hash);
        props.put("code", code);
        props.put("display_in_send_message_list", displayInSendMessageList);
        props.put("allowed_multiple_times", allowedMultipleTimes);
        // Before completeInactive links a version this sends the synced uuid; after linking, it
        // sends the version's own uuid, since currentFormVersionUuid has been cleared. On a
        // detached form whose link is not cached, the call throws DaoException.
        props.put("current_form_version_uuid", getCurrentFormVersion() == null ? currentFormVersionUuid : getCurrentFormVersion().getUuid());
        props.put("created_at", createdAt);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Lists the current version as the only related entity, or none when no version is linked.
        return getCurrentFormVersion() == null ? Lists.<SyncableEntity>newArrayList() : Lists.newArrayList(getCurrentFormVersion());
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    /** Attaches a version to a form that is not stored, e.g. one built in code for a local screen. */
    public void addFormVersionInTestEnv(FormVersion formVersion) {
        if (formVersions == null) {
            formVersions = new ArrayList<FormVersion>();
        }
        formVersions.add(formVersion);
        // setCurrentFormVersion records the version's own id as resolved, so later
        // getCurrentFormVersion calls return this object without a session; the non-null list
        // likewise keeps getFormVersions from querying.
        setCurrentFormVersion(formVersion);
    }

    /**
     * Links each inactive form to its current form version by uuid, then marks it active.
     */
    public static void completeInactive(DaoSession daoSession) {
        for (Form form : daoSession.getFormDao().queryBuilder()
                .where(FormDao.Properties.Active.eq(false)).list()) {
            // A form with no synced uuid is still activated and keeps whatever link it already
            // had.
            if (form.getCurrentFormVersionUuid() != null) {
                FormVersion formVersion = FormVersion.findByUuid(daoSession, form.getCurrentFormVersionUuid());
                if (formVersion == null) {
                    // Throwing stops the loop; forms handled in earlier iterations stay saved,
                    // because each is written by its own update call.
                    throw new SyncException("Couldn't find form version " + form.getCurrentFormVersionUuid() + " for form " + form.getUuid());
                }
                form.setCurrentFormVersion(formVersion);
                // Cleared once linked, so getProperties reads the uuid from the linked version
                // from then on.
                form.setCurrentFormVersionUuid(null);
            }
            form.setActive(true);
            // Forms returned by the query are attached to the session, so update can write them
            // back.
            form.update();
        }
    }

    /**
     * Carries synced values: create builds a new, unsaved entity and update copies the changeable
     * fields onto an existing one. The booleans are primitives, so an absent value becomes false.
     */
    public static class Serializer implements EntitySerializer<Form> {
        public String uuid;
        public String hash;
        public String code;
        public boolean displayInSendMessageList;
        public boolean allowedMultipleTimes;
        public String currentFormVersionUuid;
        public Date createdAt;

        @Override
        public Form create(DaoSession session) {
            // Nothing is inserted here and the session goes unused; uuid and createdAt are set
            // only on creation, so update never changes them.
            Form entity = new Form();
            entity.setUuid(uuid);
            entity.setCreatedAt(createdAt);
            update(entity);
            return entity;
        }

        @Override
        public void update(Form entity) {
            entity.setHash(hash);
            entity.setCode(code);
            entity.setDisplayInSendMessageList(displayInSendMessageList);
            entity.setAllowedMultipleTimes(allowedMultipleTimes);
            entity.setCurrentFormVersionUuid(currentFormVersionUuid);
            // The current version is linked again by completeInactive.
            entity.setActive(false);
        }
    }
}
