package com.tordevio.sdk.loads.dao;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Entity stored in TRUCK: the driver's truck, its summary and last location. The location
 * ({"latitude": .., "longitude": ..}) is stored as JSON text in locationStr.
 */
public class Truck {

    private Long id;
    private String name;
    private String summary;
    private String locationStr;

    /**
     * Parsed cache of locationStr. setLocationStr clears it so the next getLocation parses the new
     * text.
     */
    private JsonElement location;

    public Truck() {}

    public Truck(Long id) {
        this.id = id;
    }

    public Truck(
            Long id,
            String name,
            String summary,
            String locationStr) {
        this.id = id;
        this.name = name;
        this.summary = summary;
        this.locationStr = locationStr;
        this.location = null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLocationStr() {
        return locationStr;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
        this.location = null;
    }

    /** The location as parsed, or read back from locationStr after a database load. */
    public JsonElement getLocation() {
        if (location == null && locationStr != null) {
            // Gson throws JsonSyntaxException here if the stored text is not valid JSON.
            location = LineItem.createGson().fromJson(locationStr, JsonElement.class);
        }
        return location;
    }

    /** Latitude of the location, 0.0 when there is none. */
    public double getLatitude() {
        return getCoordinate("latitude");
    }

    /** Longitude of the location, 0.0 when there is none. */
    public double getLongitude() {
        return getCoordinate("longitude");
    }

    private double getCoordinate(String name) {
        JsonElement l = getLocation();
        // A location that is not an object, such as an array, also gives 0.0.
        if (l == null || !l.isJsonObject()) {
            return 0.0;
        }
        JsonObject o = l.getAsJsonObject();
        // A missing key or JSON null gives 0.0, so it reads the same as a real 0.0 coordinate. A
        // numeric string such as "45.5" is also accepted.
        return (o.get(name) != null && !o.get(name).isJsonNull()) ? o.get(name).getAsDouble() : 0.0;
    }
}
