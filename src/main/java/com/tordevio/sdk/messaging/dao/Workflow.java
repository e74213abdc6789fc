/*
 * Holds one synced workflow row: a uuid, a server hash, a code and a JavaScript definition string,
 * with no date, flag or relation fields. getType and getProperties give its wire form for sync,
 * and the nested Serializer, filled from the server's properties, builds new instances or
 * refreshes stored ones. The wire form carries no local id.
 */
package com.tordevio.sdk.messaging.dao;

import com.google.common.collect.Lists;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A load workflow graph (JavaScript), found by its code, synced as "workflow".
 */
public class Workflow implements SyncableEntity {
    /**
     * Returned by getType as the sync type name for every workflow.
     */
    public static final String SERIALIZATION_TYPE = "workflow";

    private Long id;
    private String uuid;
    private String hash;
    private String code;
    private String definitionJavascript;

    public Workflow() {
    }

    public Workflow(Long id) {
        this.id = id;
    }

    public Workflow(Long id, String uuid, String hash, String code, String definitionJavascript) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.code = code;
        this.definitionJavascript = definitionJavascript;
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

    public String getDefinitionJavascript() {
        return definitionJavascript;
    }

    public void setDefinitionJavascript(String definitionJavascript) {
        this.definitionJavascript = definitionJavascript;
    }

    @Override
    public Map<String, Object> getProperties() {
        // The local id is left out and keys are snake_case, so definitionJavascript goes out as
        // definition_javascript; null fields are still put, as null values.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("hash", hash);
        props.put("code", code);
        props.put("definition_javascript", definitionJavascript);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // A workflow has no child entities to sync; a new empty list is returned on each call.
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public static class Serializer implements EntitySerializer<Workflow> {
        public String uuid;
        public String hash;
        public String code;
        public String definitionJavascript;

        @Override
        public Workflow create(DaoSession session) {
            // The session is not used here, and the new entity keeps a null id until it is
            // inserted.
            Workflow entity = new Workflow();
            update(entity);
            return entity;
        }

        @Override
        public void update(Workflow entity) {
            // The uuid is copied on update as well as on create, so a stored row takes whatever
            // uuid the wire data holds.
            entity.setUuid(uuid);
            entity.setHash(hash);
            entity.setCode(code);
            entity.setDefinitionJavascript(definitionJavascript);
        }
    }
}
