package com.tordevio.sdk.loads.dao;

import com.tordevio.sdk.util.Action;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Entity stored in WORKFLOW_ACTION: an action the driver took on a load or stop, kept until the
 * server has taken it (integratedAt). It is also the JSON body sent to the server, so the action
 * and data are stored as JSON text in Java-transient fields and sent as the objects they hold.
 */
public class WorkflowAction {

    private Long id;
    private String uuid;
    private String loadReference;
    private Long stopNumber;
    /**
     * transient keeps Gson from writing the text forms into the body sent to the server. The DAO
     * still reads them through the getters.
     */
    private transient String actionJson;
    private transient String dataJson;
    private java.util.Date integratedAt;

    /**
     * Parsed caches of the two text fields. Each setter keeps its pair in step.
     */
    private Action action;
    private JsonElement data;

    private static final Gson sGson = new Gson();

    public WorkflowAction() {}

    public WorkflowAction(Long id) {
        this.id = id;
    }

    public WorkflowAction(
            Long id,
            String uuid,
            String loadReference,
            Long stopNumber,
            String actionJson,
            String dataJson,
            java.util.Date integratedAt) {
        this.id = id;
        this.uuid = uuid;
        this.loadReference = loadReference;
        this.stopNumber = stopNumber;
        this.actionJson = actionJson;
        this.dataJson = dataJson;
        this.integratedAt = integratedAt;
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

    public String getLoadReference() {
        return loadReference;
    }

    public void setLoadReference(String loadReference) {
        this.loadReference = loadReference;
    }

    public Long getStopNumber() {
        return stopNumber;
    }

    public void setStopNumber(Long stopNumber) {
        this.stopNumber = stopNumber;
    }

    public String getActionJson() {
        return actionJson;
    }

    public void setActionJson(String actionJson) {
        this.actionJson = actionJson;
        // Drops the cached Action so the next getAction parses the new text.
        this.action = null;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
        this.data = null;
    }

    public java.util.Date getIntegratedAt() {
        return integratedAt;
    }

    public void setIntegratedAt(java.util.Date integratedAt) {
        this.integratedAt = integratedAt;
    }

    /** The action, read back from its stored JSON after a database load. */
    public Action getAction() {
        if (action == null && actionJson != null) {
            action = sGson.fromJson(actionJson, Action.class);
        }
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
        // Serializes immediately so the DAO, which binds actionJson, stores the new action.
        // Passing null clears both.
        this.actionJson = (action != null) ? sGson.toJson(action) : null;
    }

    /** The data sent with the action, read back from its stored JSON after a database load. */
    public JsonElement getData() {
        if (data == null && dataJson != null) {
            data = sGson.fromJson(dataJson, JsonElement.class);
        }
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
        // Serializes immediately so the DAO, which binds dataJson, stores the new data. Passing
        // null clears both.
        this.dataJson = (data != null) ? sGson.toJson(data) : null;
    }
}
