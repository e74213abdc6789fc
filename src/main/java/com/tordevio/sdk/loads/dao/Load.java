package com.tordevio.sdk.loads.dao;

import com.google.gson.Gson;

/**
 * Entity stored in LOAD: one row per load, keyed by the load's id (loadNumber). json holds the
 * load as shown (after offline changes), serverJson the load as the server last sent it.
 */
public class Load {

    private Long id;
    private String loadNumber;
    private String json;
    private String serverJson;
    private java.util.Date lastUpdated;
    private Boolean active;
    private Integer sortOrder;

    public Load() {}

    public Load(Long id) {
        this.id = id;
    }

    public Load(
            Long id,
            String loadNumber,
            String json,
            String serverJson,
            java.util.Date lastUpdated,
            Boolean active,
            Integer sortOrder) {
        this.id = id;
        this.loadNumber = loadNumber;
        this.json = json;
        this.serverJson = serverJson;
        this.lastUpdated = lastUpdated;
        this.active = active;
        this.sortOrder = sortOrder;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public void setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getServerJson() {
        return serverJson;
    }

    public void setServerJson(String serverJson) {
        this.serverJson = serverJson;
    }

    public java.util.Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(java.util.Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** The load as shown, parsed from json with the given Gson. */
    public com.tordevio.sdk.loads.Load getLoad(Gson gson) {
        // A null json gives a null load; malformed text throws JsonSyntaxException.
        return gson.fromJson(json, com.tordevio.sdk.loads.Load.class);
    }

    /** The load as the server last sent it, parsed from serverJson with the given Gson. */
    public com.tordevio.sdk.loads.Load getServerLoad(Gson gson) {
        // Needs the same Gson naming as getLoad; a null serverJson returns null, so callers must
        // check.
        return gson.fromJson(serverJson, com.tordevio.sdk.loads.Load.class);
    }
}
