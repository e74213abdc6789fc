/*
 * Writes a Location as a JSON object with four keys, and rebuilds a Location from such an object;
 * anything that is not a JSON object reads back as null.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A location fix as {latitude, longitude, accuracy (m), timestamp (ms)}.
 */
public class CurrentLocationSerializer implements TypeSerializer<Location> {
    @Override
    public JsonElement serialize(Location location) {
        JsonObject object = new JsonObject();
        object.addProperty("latitude", location.getLatitude());
        object.addProperty("longitude", location.getLongitude());
        object.addProperty("accuracy", location.getAccuracy());
        object.addProperty("timestamp", location.getTime());
        return object;
    }

    @Override
    public Object deserialize(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject object = element.getAsJsonObject();
        Location location = new Location("");
        // All four keys must be present, since get returns null for a missing key and the getAs
        // call on it then fails.
        location.setLatitude(object.get("latitude").getAsDouble());
        location.setLongitude(object.get("longitude").getAsDouble());
        location.setAccuracy(object.get("accuracy").getAsFloat());
        location.setTime(object.get("timestamp").getAsLong());
        return location;
    }
}
