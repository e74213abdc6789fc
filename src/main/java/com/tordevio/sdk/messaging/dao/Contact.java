/*
 * Holds one stored contact and converts it both ways for sync. getProperties turns the stored
 * fields into the map sent under the "contact" type. The nested Serializer takes incoming fields
 * and copies them onto a new or an existing entity. The id is the local row key that ContactDao
 * fills in, while uuid is written only when the entity is created, and active is set locally but
 * never serialized.
 */
package com.tordevio.sdk.messaging.dao;

import com.google.common.collect.Lists;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A recipient that new conversations can be addressed to, synced as "contact".
 */
public class Contact implements SyncableEntity {
    /**
     * Returned by getType, so it must match the type name used in the sync payload.
     */
    public static final String SERIALIZATION_TYPE = "contact";

    /** Code of the contact chosen when the driver has not picked one. */
    public static final String CODE_DEFAULT = "default";

    /**
     * Stays null until the row is inserted; ContactDao then copies the SQLite row id into it.
     */
    private Long id;
    private String uuid;
    private String hash;
    private String code;
    private String name;
    /**
     * Both Boolean fields can be null when the matching column holds NULL.
     */
    private Boolean active;
    private Boolean displayWhenSending;

    public Contact() {
    }

    public Contact(Long id) {
        this.id = id;
    }

    public Contact(Long id, String uuid, String hash, String code, String name, Boolean active, Boolean displayWhenSending) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.code = code;
        this.name = name;
        this.active = active;
        this.displayWhenSending = displayWhenSending;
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

    public Boolean getDisplayWhenSending() {
        return displayWhenSending;
    }

    public void setDisplayWhenSending(Boolean displayWhenSending) {
        this.displayWhenSending = displayWhenSending;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = new HashMap<String, Object>();
        // Neither id nor active is put in the map, so neither is ever sent; the keys use
        // snake_case, for example display_when_sending.
        props.put("uuid", uuid);
        props.put("hash", hash);
        props.put("code", code);
        props.put("name", name);
        props.put("display_when_sending", displayWhenSending);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Returns a new empty list on each call, because a contact refers to no other entity.
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public static class Serializer implements EntitySerializer<Contact> {
        public String uuid;
        public String hash;
        public String code;
        public String name;
        public Boolean displayWhenSending;

        @Override
        public Contact create(DaoSession session) {
            // The uuid is set only here, so update never changes the identity of an existing
            // contact.
            Contact entity = new Contact();
            entity.setUuid(uuid);
            update(entity);
            // Set after update, so every newly received contact starts active. update leaves
            // active untouched, so an existing row keeps its flag.
            entity.setActive(true);
            return entity;
        }

        @Override
        public void update(Contact entity) {
            // All four fields are overwritten, even with null when the payload leaves them out.
            entity.setHash(hash);
            entity.setCode(code);
            entity.setName(name);
            entity.setDisplayWhenSending(displayWhenSending);
        }
    }
}
