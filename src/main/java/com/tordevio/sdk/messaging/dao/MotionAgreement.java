/*
 * Holds one motion agreement record, with its agreement text and the times it was agreed and
 * cleared, and exposes it to sync through the SyncableEntity methods. getProperties supplies the
 * outgoing values under the tag from getType. The nested Serializer receives incoming values in
 * public fields and copies them into a new or existing entity. id and active stay local: neither
 * goes into getProperties, and among the methods here only Serializer.create sets active.
 */
package com.tordevio.sdk.messaging.dao;

import com.google.common.collect.Lists;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's agreement to the warning shown while the truck moves, synced as "motion_agreement".
 */
public class MotionAgreement implements SyncableEntity {
    /**
     * getType returns this tag; NavigationAgreement uses its own, different tag.
     */
    public static final String SERIALIZATION_TYPE = "motion_agreement";

    private Long id;
    private String uuid;
    private String hash;
    /**
     * Either date may stay null; getProperties still puts the key into its map, with a null value.
     */
    private Date agreedAt;
    private String agreementText;
    private Date clearedAt;
    /**
     * Boxed so that null means unset. MotionAgreementDao stores null as SQL NULL and true or false
     * as 1 or 0.
     */
    private Boolean active;

    public MotionAgreement() {
    }

    public MotionAgreement(Long id) {
        this.id = id;
    }

    public MotionAgreement(Long id, String uuid, String hash, Date agreedAt, String agreementText, Date clearedAt, Boolean active) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.agreedAt = agreedAt;
        this.agreementText = agreementText;
        this.clearedAt = clearedAt;
        this.active = active;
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

    public Date getAgreedAt() {
        return agreedAt;
    }

    public void setAgreedAt(Date agreedAt) {
        this.agreedAt = agreedAt;
    }

    public String getAgreementText() {
        return agreementText;
    }

    public void setAgreementText(String agreementText) {
        this.agreementText = agreementText;
    }

    public Date getClearedAt() {
        return clearedAt;
    }

    public void setClearedAt(Date clearedAt) {
        this.clearedAt = clearedAt;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    @Override
    public Map<String, Object> getProperties() {
        // Keys are snake_case wire names, not field names, and id and active are left out. Date
        // values go in as Date objects, so any formatting is up to whoever reads the map. Each
        // call returns a new HashMap.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("hash", hash);
        props.put("agreed_at", agreedAt);
        props.put("agreement_text", agreementText);
        props.put("cleared_at", clearedAt);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Has no related entities; each call returns a new empty list.
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public static class Serializer implements EntitySerializer<MotionAgreement> {
        public String uuid;
        public String hash;
        public Date agreedAt;
        public String agreementText;
        public Date clearedAt;

        @Override
        public MotionAgreement create(DaoSession session) {
            // The new entity has no id, so inserting it lets the table assign one.
            MotionAgreement entity = new MotionAgreement();
            update(entity);
            // Only creation marks a record active. update leaves the flag alone, so applying
            // incoming values to an existing entity keeps its current active state.
            entity.setActive(true);
            return entity;
        }

        @Override
        public void update(MotionAgreement entity) {
            // Overwrites all five synced fields, with null when the incoming value was absent; id
            // and active are not touched.
            entity.setUuid(uuid);
            entity.setHash(hash);
            entity.setAgreedAt(agreedAt);
            entity.setAgreementText(agreementText);
            entity.setClearedAt(clearedAt);
        }
    }
}
