/*
 * Holds one route activity both as a plain greenDAO entity and as a sync record with a type,
 * options and a completion time. Serializer.update overwrites every synced field, uuid included,
 * and create just runs update on a fresh instance. getProperties exports the same fields under
 * snake_case keys, and no relationships are synced.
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
 * Something the driver did with a route, synced as "route_activity".
 */
public class RouteActivity implements SyncableEntity {
    public static final String SERIALIZATION_TYPE = "route_activity";

    private Long id;
    private String uuid;
    private String hash;
    private String activityType;
    private String options;
    private Date completedAt;

    public RouteActivity() {
    }

    public RouteActivity(Long id) {
        this.id = id;
    }

    public RouteActivity(Long id, String uuid, String hash, String activityType, String options, Date completedAt) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.activityType = activityType;
        this.options = options;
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

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(Date completedAt) {
        this.completedAt = completedAt;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", uuid);
        props.put("hash", hash);
        props.put("activity_type", activityType);
        props.put("options", options);
        // completed_at goes out as the Date object itself, so any formatting is left to whoever
        // consumes the map.
        props.put("completed_at", completedAt);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Returns a new empty list on each call, because activities carry no related entities.
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public static class Serializer implements EntitySerializer<RouteActivity> {
        public String uuid;
        public String hash;
        public String activityType;
        public String options;
        public Date completedAt;

        /**
         * No field is fixed at creation: uuid and hash are rewritten on every update, and no
         * pending link needs resolving afterwards.
         */
        @Override
        public RouteActivity create(DaoSession session) {
            RouteActivity entity = new RouteActivity();
            update(entity);
            return entity;
        }

        @Override
        public void update(RouteActivity entity) {
            entity.setUuid(uuid);
            entity.setHash(hash);
            entity.setActivityType(activityType);
            entity.setOptions(options);
            entity.setCompletedAt(completedAt);
        }
    }
}
