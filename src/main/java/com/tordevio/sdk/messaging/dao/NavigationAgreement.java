/*
 * Holds one navigation agreement record, with its text, log type, route uuid and the time it was
 * agreed, and exposes it to sync through the SyncableEntity methods. getProperties supplies the
 * outgoing values under the tag from getType. The nested Serializer takes incoming values in
 * public fields and copies them into a new or existing entity. Only id stays local; there is no
 * active flag as MotionAgreement has.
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
 * The driver's agreement to a navigation notice, synced as "navigation_agreement".
 */
public class NavigationAgreement implements SyncableEntity {
    /**
     * getType returns this tag; MotionAgreement uses a different one.
     */
    public static final String SERIALIZATION_TYPE = "navigation_agreement";

    private Long id;
    private String uuid;
    private String hash;
    private Date agreedAt;
    private String agreementText;
    /**
     * logType and routeUuid are plain strings with no checks; any value, including null, is stored
     * and synced as given.
     */
    private String logType;
    private String routeUuid;

    public NavigationAgreement() {
    }

    public NavigationAgreement(Long id) {
        this.id = id;
    }

    public NavigationAgreement(Long id, String uuid, String hash, Date agreedAt, String agreementText, String logType, String routeUuid) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.agreedAt = agreedAt;
        this.agreementText = agreementText;
        this.logType = logType;
        this.routeUuid = routeUuid;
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

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getRouteUuid() {
        return routeUuid;
    }

    public void setRouteUuid(String routeUuid) {
        this.routeUuid = routeUuid;
    }

    @Override
    public Map<String, Object> getProperties() {
        // Uses snake_case wire keys and includes all six fields except id. agreedAt goes in as a
        // Date object, unformatted. Each call returns a new map.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("hash", hash);
        props.put("agreed_at", agreedAt);
        props.put("agreement_text", agreementText);
        props.put("log_type", logType);
        props.put("route_uuid", routeUuid);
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

    public static class Serializer implements EntitySerializer<NavigationAgreement> {
        public String uuid;
        public String hash;
        public Date agreedAt;
        public String agreementText;
        public String logType;
        public String routeUuid;

        @Override
        public NavigationAgreement create(DaoSession session) {
            // Unlike MotionAgreement.Serializer.create, no flag is set after copying, so a new
            // entity holds only the incoming values and a null id.
            NavigationAgreement entity = new NavigationAgreement();
            update(entity);
            return entity;
        }

        @Override
        public void update(NavigationAgreement entity) {
            // Overwrites all six synced fields, uuid included, with null wherever the incoming
            // value was absent; id is kept.
            entity.setUuid(uuid);
            entity.setHash(hash);
            entity.setAgreedAt(agreedAt);
            entity.setAgreementText(agreementText);
            entity.setLogType(logType);
            entity.setRouteUuid(routeUuid);
        }
    }
}
