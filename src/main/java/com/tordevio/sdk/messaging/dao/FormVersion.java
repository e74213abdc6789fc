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
 * One version of a form, synced as "form_version", with its fields in sort order. The link to
 * its Form is resolved from the synced form uuid by completeInactive.
 */
public class FormVersion implements SyncableEntity {
    /**
     * Type name this entity carries in sync payloads; it must stay equal to what the other side
     * expects.
     */
    public static final String SERIALIZATION_TYPE = "form_version";

    private Long id;
    private String uuid;
    private String hash;
    private String name;
    private Boolean active;
    private Long formId;
    private String formUuid;
    private String visibilityJavascript;
    private String serializationJavascript;
    private Date createdAt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FormVersionDao myDao;

    private Form form;
    /**
     * The formId the cached form was loaded for. getForm reloads whenever formId no longer equals
     * it.
     */
    private Long form__resolvedKey;

    private List<Field> fields;

    public FormVersion() {
    }

    public FormVersion(Long id) {
        this.id = id;
    }

    public FormVersion(Long id, String uuid, String hash, String name, Boolean active, Long formId, String formUuid, String visibilityJavascript, String serializationJavascript, Date createdAt) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.name = name;
        this.active = active;
        this.formId = formId;
        this.formUuid = formUuid;
        this.visibilityJavascript = visibilityJavascript;
        this.serializationJavascript = serializationJavascript;
        this.createdAt = createdAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFormVersionDao() : null;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getFormUuid() {
        return formUuid;
    }

    public void setFormUuid(String formUuid) {
        this.formUuid = formUuid;
    }

    public String getVisibilityJavascript() {
        return visibilityJavascript;
    }

    public void setVisibilityJavascript(String visibilityJavascript) {
        this.visibilityJavascript = visibilityJavascript;
    }

    public String getSerializationJavascript() {
        return serializationJavascript;
    }

    public void setSerializationJavascript(String serializationJavascript) {
        this.serializationJavascript = serializationJavascript;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /** To-one relationship, resolved on first access. */
    public Form getForm() {
        Long __key = this.formId;
        if (form__resolvedKey == null || !form__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormDao targetDao = daoSession.getFormDao();
            // The load runs outside the lock, so concurrent callers may each load; the last one to
            // store wins.
            Form formNew = targetDao.load(__key);
            synchronized (this) {
                form = formNew;
                form__resolvedKey = __key;
            }
        }
        return form;
    }

    public void setForm(Form form) {
        synchronized (this) {
            this.form = form;
            // formId and the resolved key are kept in step, so the next getForm returns this form
            // without a query. A form with no id leaves formId null.
            formId = form == null ? null : form.getId();
            form__resolvedKey = formId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Field> getFields() {
        if (fields == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FieldDao targetDao = daoSession.getFieldDao();
            // FieldDao hands back greenDAO 2's immutable EMPTY_LIST for no rows; completing fields adds
            // to this list, so it is kept as a mutable copy.
            List<Field> fieldsNew = new java.util.ArrayList<Field>(targetDao._queryFormVersion_Fields(id));
            synchronized (this) {
                // Checked again under the lock, so a list another thread stored first is kept and
                // not replaced.
                if(fields == null) {
                    fields = fieldsNew;
                }
            }
        }
        return fields;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFields() {
        fields = null;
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
        props.put("name", name);
        // Prefers the linked form's uuid and falls back to formUuid, which is only kept until
        // completeInactive links the form. getForm throws on a detached version unless a form was
        // set with setForm.
        props.put("form_uuid", getForm() == null ? formUuid : getForm().getUuid());
        props.put("visibility_javascript", visibilityJavascript);
        props.put("serialization_javascript", serializationJavascript);
        props.put("created_at", createdAt);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // The linked form is listed as a relationship so it is synced along with this version. The
        // list is empty when there is no form.
        return getForm() == null ? Lists.<SyncableEntity>newArrayList() : Lists.newArrayList(getForm());
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    /** Presets the fields of a version that is not stored. */
    public void setFieldsInTestEnv(List<Field> fields) {
        this.fields = fields;
    }

    /** The first CHAT field, or null if the version has none. */
    public Field getChatField() {
        for (Field field : getFields()) {
            // The constant comes first so a field with a null type code does not throw.
            if ("CHAT".equals(field.getFieldTypeCode())) {
                return field;
            }
        }
        return null;
    }

    public boolean isChatForm() {
        return getChatField() != null;
    }

    /** True when every field has a type this client can show. */
    public boolean isSupported() {
        for (Field field : getFields()) {
            try {
                // The call is made only to see whether it throws; any exception marks the whole
                // version unsupported. A version with no fields counts as supported.
                field.getFieldType();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /** A chat cannot be filled in while scanning. */
    public boolean isScanningSupported() {
        return isSupported() && !isChatForm();
    }

    public static FormVersion findByUuid(DaoSession daoSession, String uuid) {
        // Returns null when no row matches. unique() fails if more than one version shares the
        // uuid.
        return daoSession.getFormVersionDao().queryBuilder()
            .where(FormVersionDao.Properties.Uuid.eq(uuid))
            .unique();
    }

    /**
     * Links each inactive form version to its form by uuid, then marks it active.
     */
    public static void completeInactive(DaoSession daoSession) {
        // A version's form must already be stored when this runs, or SyncException is thrown.
        // Versions handled before the throw stay active and saved; the rest stay inactive.
        for (FormVersion formVersion : daoSession.getFormVersionDao().queryBuilder()
                .where(FormVersionDao.Properties.Active.eq(false)).list()) {
            // A version with no formUuid is still activated, keeping whatever formId it had.
            if (formVersion.getFormUuid() != null) {
                Form form = daoSession.getFormDao().queryBuilder()
                    .where(FormDao.Properties.Uuid.eq(formVersion.getFormUuid()))
                    .unique();
                if (form == null) {
                    throw new SyncException("Couldn't find form " + formVersion.getFormUuid() + " for form version " + formVersion.getUuid());
                }
                formVersion.setForm(form);
                // Cleared once formId is set, so getProperties takes the uuid from the linked form
                // from now on.
                formVersion.setFormUuid(null);
            }
            formVersion.setActive(true);
            // The queried versions were attached by the DAO, so update() has a session here.
            formVersion.update();
        }
    }

    public static class Serializer implements EntitySerializer<FormVersion> {
        public String uuid;
        public String hash;
        public String name;
        public String formUuid;
        public String visibilityJavascript;
        public String serializationJavascript;
        public Date createdAt;

        @Override
        public FormVersion create(DaoSession session) {
            FormVersion entity = new FormVersion();
            entity.setUuid(uuid);
            entity.setCreatedAt(createdAt);
            entity.setFormUuid(formUuid);
            update(entity);
            // Set after update() so a new version always starts inactive and is picked up by
            // completeInactive.
            entity.setActive(false);
            return entity;
        }

        @Override
        public void update(FormVersion entity) {
            // Only the mutable fields are overwritten here. uuid, createdAt and formUuid are set
            // once, in create.
            entity.setHash(hash);
            entity.setName(name);
            entity.setVisibilityJavascript(visibilityJavascript);
            entity.setSerializationJavascript(serializationJavascript);
        }
    }
}
