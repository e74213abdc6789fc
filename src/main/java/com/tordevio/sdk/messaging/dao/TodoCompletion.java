package com.tordevio.sdk.messaging.dao;

import com.google.common.collect.Lists;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Marks the to-do with the given client handle as done, synced as "todo_completion".
 */
public class TodoCompletion implements SyncableEntity {
    /**
     * Returned by getType as the sync type tag for every instance.
     */
    public static final String SERIALIZATION_TYPE = "todo_completion";

    private Long id;
    private String uuid;
    private String hash;
    private String clientHandle;
    private Date completedAt;

    public TodoCompletion() {
    }

    public TodoCompletion(Long id) {
        this.id = id;
    }

    public TodoCompletion(Long id, String uuid, String hash, String clientHandle, Date completedAt) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.clientHandle = clientHandle;
        this.completedAt = completedAt;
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

    public String getClientHandle() {
        return clientHandle;
    }

    public void setClientHandle(String clientHandle) {
        this.clientHandle = clientHandle;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(Date completedAt) {
        this.completedAt = completedAt;
    }

    @Override
    public Map<String, Object> getProperties() {
        // HashMap permits null values, so unset fields still appear as keys mapped to null rather
        // than being left out.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("hash", hash);
        props.put("client_handle", clientHandle);
        props.put("completed_at", completedAt);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // A new empty list on each call, so a caller may add to it without affecting other calls.
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public static class Serializer implements EntitySerializer<TodoCompletion> {
        public String uuid;
        public String hash;
        public String clientHandle;
        public Date completedAt;

        @Override
        public TodoCompletion create(DaoSession session) {
            TodoCompletion entity = new TodoCompletion();
            update(entity);
            return entity;
        }

        @Override
        public void update(TodoCompletion entity) {
            entity.setUuid(uuid);
            entity.setHash(hash);
            entity.setClientHandle(clientHandle);
            entity.setCompletedAt(completedAt);
        }
    }
}
