/*
 * Holds one change to a load that syncs as type load_change, with no relationships. Its command
 * data is kept twice: as JSON text in dataJson, which maps to a stored field, and as an object in
 * data, which getData parses from the text on first access. Serializer builds entities from
 * received values: create sets uuid, load reference, command and creation time, which update never
 * touches, then calls update for hash, deletion time and data. TreeSync's shared Gson does both
 * the parsing and the encoding.
 */
package com.tordevio.sdk.messaging.dao;

import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A change the driver made to a load while offline (e.g. a moved stop), synced as
 * "load_change". The command's data is stored as JSON in dataJson.
 */
public class LoadChange implements SyncableEntity {
    /**
     * Returned by getType as the sync type name.
     */
    public static final String SERIALIZATION_TYPE = "load_change";

    private Long id;
    private String uuid;
    private String hash;
    private String loadReference;
    private String command;
    private String dataJson;
    private Date createdAt;
    private Date deletedAt;

    /** Not stored: the command data, read back from dataJson when needed. */
    private Object data;

    public LoadChange() {
    }

    public LoadChange(Long id) {
        this.id = id;
    }

    public LoadChange(Long id, String uuid, String hash, String loadReference, String command, String dataJson, Date createdAt, Date deletedAt) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.loadReference = loadReference;
        this.command = command;
        this.dataJson = dataJson;
        this.createdAt = createdAt;
        this.deletedAt = deletedAt;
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

    public String getLoadReference() {
        return loadReference;
    }

    public void setLoadReference(String loadReference) {
        this.loadReference = loadReference;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("hash", hash);
        props.put("load_reference", loadReference);
        props.put("command", command);
        // Goes through getData, so the map carries the parsed JSON tree, or null when dataJson is
        // null, rather than the raw JSON text.
        props.put("data", getData());
        props.put("created_at", createdAt);
        props.put("deleted_at", deletedAt);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // A change has no related entities, so a new empty list is returned on each call.
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public Object getData() {
        // Parses only once: after the first call, data is returned as cached even if dataJson
        // changes later, unless setData(null) clears it.
        if (data == null && dataJson != null) {
            data = TreeSync.getGson().fromJson(dataJson, JsonElement.class);
        }
        return data;
    }

    public void setData(Object data) {
        // Touches only the cached object; dataJson stays as it is, so a value set here is not what
        // gets stored.
        this.data = data;
    }

    public static class Serializer implements EntitySerializer<LoadChange> {
        public String uuid;
        public String hash;
        public String loadReference;
        public String command;
        public JsonElement data;
        public Date createdAt;
        public Date deletedAt;

        @Override
        public LoadChange create(DaoSession session) {
            LoadChange entity = new LoadChange();
            entity.setUuid(uuid);
            entity.setLoadReference(loadReference);
            entity.setCommand(command);
            entity.setCreatedAt(createdAt);
            // Called last so the fields that may change are set in one place, shared with updates
            // to existing changes.
            update(entity);
            return entity;
        }

        @Override
        public void update(LoadChange entity) {
            entity.setHash(hash);
            entity.setDeletedAt(deletedAt);
            // Gson encodes a null element as the text "null". A change received without data
            // therefore stores the string null rather than a NULL column.
            entity.setDataJson(TreeSync.getGson().toJson(data));
            // Clears the cached object so the next getData parses the new dataJson instead of
            // returning data from before the update.
            entity.setData(null);
        }
    }
}
