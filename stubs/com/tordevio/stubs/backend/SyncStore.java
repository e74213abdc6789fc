package com.tordevio.stubs.backend;

import static com.tordevio.stubs.backend.BackendStandIn.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Stands in for the server side of the messaging tree sync (sdk/messaging/forms/internal/TreeSync):
 * one driver's synced entities, keyed by uuid, each with a hash of its properties. GET /sync
 * answers 304 when "If-None-Match: v1-&lt;digest&gt;" matches, else the 16 subtrees (uuid prefixes
 * 0-f) with their digests; GET /sync/{prefix} gives the uuid → hash map of that subtree; PUT
 * /sync/{prefix} takes the device's differences and answers the entities it should hold.
 * Digests are SHA-256 over the per-entity hashes sorted by uuid and joined with char 30, as the
 * device computes them.
 */
final class SyncStore {

    static final List<String> TYPES = Arrays.asList("form", "transaction", "form_version_field",
            "form_version", "news_item", "contact", "video_library", "video_library_media",
            "video_event", "motion_agreement", "screen", "todo_completion", "news_feed",
            "route_activity", "navigation_agreement", "route_preference", "workflow", "load_change");

    /** uuid → {type, properties}; properties carry "hash". */
    final TreeMap<String, JsonObject> mEntities = new TreeMap<>();

    SyncStore(JsonArray seed) {
        for (JsonElement e : seed) {
            store(e.getAsJsonObject().deepCopy());
        }
    }

    JsonElement handle(Req r) {
        if (r.path.equals("/sync") && r.method.equals("GET")) {
            String digest = digest("");
            if (("v1-" + digest).equals(r.header("If-None-Match"))) {
                throw new Reply(304, null);
            }
            JsonArray subtrees = new JsonArray();
            for (char c : "0123456789abcdef".toCharArray()) {
                JsonObject subtree = new JsonObject();
                subtree.addProperty("prefix", String.valueOf(c));
                subtree.addProperty("path", "/sync/" + c);
                subtree.addProperty("hash", digest(String.valueOf(c)));
                subtrees.add(subtree);
            }
            return object("subtrees", subtrees);
        }
        String prefix = r.path.substring("/sync/".length());
        if (r.method.equals("GET")) {
            JsonObject hashes = new JsonObject();
            for (Map.Entry<String, JsonObject> e : subtree(prefix).entrySet()) {
                hashes.addProperty(e.getKey(), hash(e.getValue()));
            }
            return object("hashes", hashes);
        }
        if (!r.method.equals("PUT")) {
            throw Reply.message(405, "Method not allowed");
        }
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.json().getAsJsonObject().entrySet()) {
            String uuid = e.getKey();
            JsonObject held = mEntities.get(uuid);
            if (!e.getValue().isJsonNull() && uuid.startsWith(prefix)) {
                JsonObject sent = e.getValue().getAsJsonObject();
                JsonObject properties = sent.getAsJsonObject("properties");
                // The device's copy wins when it is new here or changed there (its hash was
                // cleared on change); a copy with an old hash gets the server's copy back.
                if (TYPES.contains(str(sent, "type")) && properties != null
                        && uuid.equals(str(properties, "uuid"))
                        && (held == null || str(properties, "hash") == null)) {
                    held = merge(held, sent);
                }
            }
            if (held != null) {
                answer.add(uuid, held);
            }
        }
        return object("entities", answer);
    }

    /**
     * Stores the device's entity over the held one; a transaction is sent when it arrives. A held
     * transaction keeps its direction: the device sends every transaction as "inbound", its read
     * receipts of the office's messages too.
     */
    JsonObject merge(JsonObject held, JsonObject sent) {
        JsonObject entity = held == null ? new JsonObject() : held;
        entity.addProperty("type", str(sent, "type"));
        JsonObject properties = held == null ? new JsonObject() : held.getAsJsonObject("properties");
        for (Map.Entry<String, JsonElement> p : sent.getAsJsonObject("properties").entrySet()) {
            if (held == null || !p.getKey().equals("direction")) {
                properties.add(p.getKey(), p.getValue());
            }
        }
        if ("transaction".equals(str(entity, "type")) && str(properties, "sent_at") == null) {
            properties.addProperty("sent_at", platformDate(new Date()));
        }
        entity.add("properties", properties);
        return store(entity);
    }

    JsonObject store(JsonObject entity) {
        JsonObject properties = entity.getAsJsonObject("properties");
        properties.remove("hash");
        properties.addProperty("hash", sha256(properties.toString()).substring(0, 40));
        mEntities.put(str(properties, "uuid"), entity);
        return entity;
    }

    Map<String, JsonObject> subtree(String prefix) {
        return mEntities.subMap(prefix, prefix + Character.MAX_VALUE);
    }

    static String hash(JsonObject entity) {
        return str(entity.getAsJsonObject("properties"), "hash");
    }

    String digest(String prefix) {
        return sha256(subtree(prefix).values().stream().map(SyncStore::hash)
                .collect(Collectors.joining(String.valueOf((char) 30))));
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
