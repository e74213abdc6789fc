package com.tordevio.stubs.backend;

import static com.tordevio.stubs.backend.BackendStandIn.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stands in for the backend's workflow handling of PUT /loads/{reference}/actions/{uuid}
 * (app/loads/workflow/WorkflowManager.sendSynchronous): the action, given by code or as an
 * action object, changes the stored load as it says (next-load-status, next-stop-status,
 * advance-stop) and its data object is kept in the load's custom values. A uuid already applied
 * is not applied twice.
 */
final class Loads {

    private Loads() { }

    static JsonElement applyAction(JsonObject driver, String reference, String uuid, JsonObject body) {
        JsonObject load = null;
        for (JsonElement l : driver.getAsJsonArray("loads")) {
            if (reference.equals(str(l.getAsJsonObject(), "id"))) {
                load = l.getAsJsonObject();
            }
        }
        if (load == null) {
            throw Reply.message(404, "No load " + reference);
        }
        JsonObject applied = driver.has("applied_actions") ? driver.getAsJsonObject("applied_actions") : new JsonObject();
        driver.add("applied_actions", applied);
        if (applied.has(uuid)) {
            return object("load", load);
        }
        JsonElement given = body.get("action");
        JsonObject action = given != null && given.isJsonObject() ? given.getAsJsonObject()
                : find(load, given == null || given.isJsonNull() ? null : given.getAsString());
        if (action == null) {
            throw Reply.message(422, "Unknown workflow action " + given);
        }
        JsonObject stop = stop(load, body.get("stop_number"));
        String loadStatus = str(action, "next-load-status");
        if (loadStatus != null) {
            load.addProperty("load_status", loadStatus);
            load.addProperty("load_status_label", label(loadStatus));
        }
        String stopStatus = str(action, "next-stop-status");
        if (stopStatus != null && stop != null) {
            stop.addProperty("stop_status", stopStatus);
        }
        JsonElement advance = action.get("advance-stop");
        if (advance != null && !advance.isJsonNull() && advance.getAsBoolean() && stop != null) {
            JsonObject next = null;
            for (JsonElement s : load.getAsJsonArray("stops")) {
                long number = s.getAsJsonObject().get("stop_number").getAsLong();
                if (number > stop.get("stop_number").getAsLong()
                        && (next == null || number < next.get("stop_number").getAsLong())) {
                    next = s.getAsJsonObject();
                }
            }
            if (next != null) {
                stop.addProperty("current", false);
                next.addProperty("current", true);
            }
        }
        JsonElement data = body.get("data");
        if (data != null && data.isJsonObject()) {
            JsonObject custom = load.has("custom") ? load.getAsJsonObject("custom") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                custom.add(e.getKey(), e.getValue());
            }
            load.add("custom", custom);
        }
        applied.addProperty(uuid, str(action, "code"));
        return object("load", load);
    }

    /** The load's or its stops' action with this code. */
    static JsonObject find(JsonObject load, String code) {
        JsonObject found = null;
        for (JsonElement a : array(load, "actions")) {
            if (a.getAsJsonObject().has("code") && str(a.getAsJsonObject(), "code").equals(code)) {
                found = a.getAsJsonObject();
            }
        }
        for (JsonElement s : load.getAsJsonArray("stops")) {
            for (JsonElement a : array(s.getAsJsonObject(), "actions")) {
                if (found == null && String.valueOf(code).equals(str(a.getAsJsonObject(), "code"))) {
                    found = a.getAsJsonObject();
                }
            }
        }
        return found;
    }

    /** The stop with the given number, else the current stop. */
    static JsonObject stop(JsonObject load, JsonElement number) {
        JsonObject current = null;
        for (JsonElement s : load.getAsJsonArray("stops")) {
            JsonObject stop = s.getAsJsonObject();
            if (number != null && !number.isJsonNull() && stop.get("stop_number").getAsLong() == number.getAsLong()) {
                return stop;
            }
            if (stop.has("current") && stop.get("current").getAsBoolean()) {
                current = stop;
            }
        }
        return number != null && !number.isJsonNull() ? null : current;
    }

    static String label(String status) {
        String words = status.replace('_', ' ');
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
