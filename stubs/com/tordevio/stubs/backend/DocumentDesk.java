package com.tordevio.stubs.backend;

import static com.tordevio.stubs.backend.BackendStandIn.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the document host (IConfig.getDriveAxleBaseUrl): its sign-in, the upload-token
 * steps of sdk/scanning/internal/task (document, pages, signed multipart upload to the URL it
 * hands out, page and document finalize), the sent documents list (sdk/scanning/DocumentManager)
 * that finalized documents join, and rescan requests (sdk/scanning/RescanManager).
 */
final class DocumentDesk {

    static final int PAGE_SIZE = 10;
    /** Uploaded page images by file name, served under /files/. */
    static final Map<String, byte[]> sUploads = new HashMap<>();
    /** Upload tokens by document uuid: {uuid, driver, params, pages{uuid: {signature, file, finalized}}, sent}. */
    static final Map<String, JsonObject> sDocuments = new HashMap<>();

    static final Pattern ID = Pattern.compile("/api/(documents|rescan_requests|favorite_recipients)/([^/]+?)(\\.json|/hide|/share\\.json)?");
    static final Pattern UPLOAD = Pattern.compile("/upload_tokens(?:/([^/]+)(/upload_pages(?:/([^/]+))?)?)?");

    private DocumentDesk() { }

    static JsonElement route(Req r, String call) {
        switch (call) {
            case "POST /user_authentication": {
                JsonObject driver = sTokens.get(r.param("user_authentication[sdk_user_token]"));
                if (driver == null) {
                    throw Reply.message(401, "Unknown user token.");
                }
                return object("user_authentication", driveAxleAuthentication(driver));
            }
            case "PUT /user_authentication/verify.json": {
                JsonObject driver = accessDriver(r);
                if (r.param("user_authentication[gcm_registration_id]") != null) {
                    driver.addProperty("gcm_registration_id", r.param("user_authentication[gcm_registration_id]"));
                }
                JsonObject da = driver.getAsJsonObject("drive_axle").deepCopy();
                da.addProperty("access_token", r.param("auth_token"));
                return object("user_authentication", da);
            }
            case "GET /api/rescan_requests.json": {
                JsonArray open = new JsonArray();
                for (JsonElement e : array(accessDriver(r), "rescan_requests")) {
                    if (!e.getAsJsonObject().has("declined_reason_id") && !e.getAsJsonObject().has("completed_at")) {
                        open.add(e);
                    }
                }
                JsonObject answer = object("rescan_requests", open);
                answer.add("next_batch", null);
                return answer;
            }
            case "GET /api/documents/sent.json":
                return sent(r, accessDriver(r));
            default:
        }
        Matcher m = UPLOAD.matcher(r.path);
        if (m.matches()) {
            return upload(r, accessDriver(r), m.group(1), m.group(2) != null, m.group(3));
        }
        if (r.method.equals("POST") && r.path.startsWith("/uploads/")) {
            return receive(r, r.path.substring("/uploads/".length()));
        }
        if (!(m = ID.matcher(r.path)).matches()) {
            throw Reply.message(404, "No such call: " + call);
        }
        JsonObject driver = accessDriver(r);
        String id = decode(m.group(2));
        String tail = m.group(3) == null ? "" : m.group(3);
        if (m.group(1).equals("favorite_recipients") && r.method.equals("DELETE")) {
            JsonArray customers = driver.getAsJsonObject("drive_axle").getAsJsonArray("customers");
            for (int i = 0; i < customers.size(); i++) {
                JsonObject c = customers.get(i).getAsJsonObject();
                if (id.equalsIgnoreCase(str(c, "email")) || id.equals(str(c, "account_id"))) {
                    customers.remove(i);
                    return new JsonObject();
                }
            }
            throw Reply.message(404, "No favorite " + id);
        }
        if (m.group(1).equals("rescan_requests") && r.method.equals("PUT")) {
            return decline(driver, id, r.param("decline_reason_id"));
        }
        JsonObject document = null;
        for (JsonElement e : array(driver, "sent_documents")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                document = e.getAsJsonObject();
            }
        }
        if (document == null || !m.group(1).equals("documents")) {
            throw Reply.message(404, "No document " + id);
        }
        String how = r.method + " " + tail;
        if (how.equals("GET .json")) {
            return object("document", withUrl(r, document, true));
        } else if (how.equals("PUT /hide")) {
            document.addProperty("hidden", true);
        } else if (how.equals("POST /share.json")) {
            share(driver, document, r);
        } else {
            throw Reply.message(404, "No such call: " + call);
        }
        return object("document", document);
    }

    /** Not hidden, newest first, filtered by pro_number, during (days) and search_string; 10 a page. */
    static JsonElement sent(Req r, JsonObject driver) {
        List<JsonObject> list = new ArrayList<>();
        String pro = r.query.get("pro_number");
        String search = r.query.get("search_string");
        String since = r.query.containsKey("during") ? documentDate(new Date(System.currentTimeMillis() - Long.parseLong(r.query.get("during")) * 86400000L)) : null;
        for (JsonElement e : array(driver, "sent_documents")) {
            JsonObject d = e.getAsJsonObject();
            if (d.has("hidden") || (pro != null && !pro.equals(str(d, "load_number")))
                    || (search != null && !d.toString().toLowerCase().contains(search.toLowerCase()))
                    || (since != null && since.compareTo(String.valueOf(str(d, "created_at"))) > 0)) {
                continue;
            }
            list.add(d);
        }
        list.sort((a, b) -> String.valueOf(str(b, "created_at")).compareTo(String.valueOf(str(a, "created_at"))));
        int page = r.query.containsKey("page") ? Integer.parseInt(r.query.get("page")) : 0;
        JsonArray documents = new JsonArray();
        boolean history = "true".equals(r.query.get("include_history"));
        for (JsonObject d : list.subList(Math.min(page * PAGE_SIZE, list.size()), Math.min((page + 1) * PAGE_SIZE, list.size()))) {
            documents.add(withUrl(r, d, history));
        }
        JsonObject answer = object("documents", documents);
        StringBuilder next = new StringBuilder(r.origin() + r.path + "?page=" + (page + 1));
        r.query.forEach((k, v) -> next.append(k.equals("page") ? "" : "&" + k + "=" + java.net.URLEncoder.encode(v, StandardCharsets.UTF_8)));
        answer.addProperty("next_batch", (page + 1) * PAGE_SIZE < list.size() ? next.toString() : null);
        return answer;
    }

    static JsonObject withUrl(Req r, JsonObject document, boolean history) {
        JsonObject copy = document.deepCopy();
        copy.addProperty("url", r.origin() + "/api/documents/" + str(document, "id") + ".json");
        if (!history) {
            copy.remove("history");
        }
        return copy;
    }

    static void share(JsonObject driver, JsonObject document, Req r) {
        JsonObject sentTo = new JsonObject();
        r.form().forEach((key, value) -> {
            if (key.equals("account_id")) {
                for (JsonElement c : driver.getAsJsonObject("drive_axle").getAsJsonArray("customers")) {
                    if (value.equals(str(c.getAsJsonObject(), "account_id"))) {
                        sentTo.add("customer", c);
                    }
                }
            } else if (key.equals("email")) {
                sentTo.addProperty("email", value);
            }
        });
        if (sentTo.size() == 0) {
            throw Reply.message(422, "An email or account_id is required.");
        }
        sentTo.addProperty("last_sent_at", documentDate(new Date()));
        sentTo.addProperty("last_transmission_status", "delivered");
        document.add("last_sent_to", sentTo);
        array(document, "history").add(sentTo);
    }

    static JsonElement decline(JsonObject driver, String id, String reasonId) {
        for (JsonElement e : array(driver, "rescan_requests")) {
            JsonObject request = e.getAsJsonObject();
            if (!id.equals(str(request, "id"))) {
                continue;
            }
            for (JsonElement reason : request.getAsJsonArray("available_decline_reasons")) {
                if (str(reason.getAsJsonObject(), "id").equals(reasonId)) {
                    request.addProperty("declined_reason_id", reasonId);
                    request.add("declined_reason", reason.getAsJsonObject().get("reason"));
                    request.addProperty("declined_at", documentDate(new Date()));
                    return object("rescan_request", request);
                }
            }
            throw Reply.message(422, "Unknown decline reason " + reasonId);
        }
        throw Reply.message(404, "No rescan request " + id);
    }

    /** The upload-token steps: create, add page, finalize page, finalize document. */
    static JsonElement upload(Req r, JsonObject driver, String documentUuid, boolean pages, String pageUuid) {
        JsonObject document = documentUuid == null ? null : sDocuments.get(documentUuid);
        if (documentUuid != null && (document == null || !str(driver, "username").equals(str(document, "driver")))) {
            throw Reply.message(404, "No upload token " + documentUuid);
        }
        if (document == null && r.method.equals("POST")) {
            documentUuid = UUID.randomUUID().toString();
            document = new JsonObject();
            document.addProperty("uuid", documentUuid);
            document.addProperty("driver", str(driver, "username"));
            document.add("pages", new JsonObject());
            keepParams(r, document);
            sDocuments.put(documentUuid, document);
            return object("upload_token", view(document));
        }
        JsonObject pageMap = document == null ? null : document.getAsJsonObject("pages");
        if (pages && pageUuid == null && r.method.equals("POST")) {
            String uuid = r.param("uuid") != null ? r.param("uuid") : UUID.randomUUID().toString();
            JsonObject page = pageMap.has(uuid) ? pageMap.getAsJsonObject(uuid) : new JsonObject();
            page.addProperty("signature", UUID.randomUUID().toString());
            pageMap.add(uuid, page);
            JsonObject token = new JsonObject();
            token.addProperty("uuid", uuid);
            token.addProperty("url", r.origin() + "/uploads/" + uuid);
            token.addProperty("form_key", documentUuid + "/" + uuid + ".jpg");
            token.addProperty("form_signature", str(page, "signature"));
            return object("upload_token", token);
        }
        if (pages && pageUuid != null && r.method.equals("PUT")) {
            JsonObject page = pageMap.getAsJsonObject(pageUuid);
            if (page == null || !page.has("file")) {
                throw Reply.message(422, "Page " + pageUuid + " has no uploaded image.");
            }
            page.addProperty("finalized", true);
            JsonObject token = new JsonObject();
            token.addProperty("uuid", pageUuid);
            token.addProperty("state", "finalized");
            return object("upload_token", token);
        }
        if (!pages && document != null && r.method.equals("PUT")) {
            keepParams(r, document);
            return object("upload_token", finish(r, driver, document));
        }
        throw Reply.message(404, "No such call: " + r.method + " " + r.path);
    }

    static void keepParams(Req r, JsonObject document) {
        JsonObject params = document.has("params") ? document.getAsJsonObject("params") : new JsonObject();
        r.form().forEach((key, value) -> {
            if (key.startsWith("upload_token[")) {
                params.addProperty(key.substring(13, key.length() - 1), value);
            }
        });
        document.add("params", params);
    }

    static JsonObject view(JsonObject document) {
        JsonObject token = document.getAsJsonObject("params").deepCopy();
        token.addProperty("uuid", str(document, "uuid"));
        token.addProperty("state", document.has("sent") ? "finalized" : "initialized");
        if (document.has("sent")) {
            token.add("document", document.get("sent"));
        }
        return token;
    }

    /**
     * Document finalize: the finalized pages its transformation list names become a sent document
     * (once), numbered in the list's order.
     */
    static JsonObject finish(Req r, JsonObject driver, JsonObject document) {
        JsonObject params = document.getAsJsonObject("params");
        JsonObject uploaded = document.getAsJsonObject("pages");
        String transformation = str(params, "transformation");
        JsonArray pages = new JsonArray();
        String thumbnail = null;
        for (JsonElement t : transformation == null ? new JsonArray() : JsonParser.parseString(transformation).getAsJsonArray()) {
            String uuid = str(t.getAsJsonObject(), "uuid");
            if (uuid != null && uploaded.has(uuid) && uploaded.getAsJsonObject(uuid).has("finalized")) {
                String url = r.origin() + "/files/" + uuid + ".jpg";
                JsonObject page = new JsonObject();
                page.addProperty("page_number", pages.size() + 1);
                for (String key : new String[] {"full_url", "preview_url", "thumbnail_url", "original_full_url", "original_preview_url", "original_thumbnail_url"}) {
                    page.addProperty(key, url);
                }
                pages.add(page);
                thumbnail = thumbnail == null ? url : thumbnail;
            }
        }
        if (pages.size() == 0) {
            throw Reply.message(422, "The document has no finalized pages.");
        }
        JsonObject sent = document.has("sent") ? document.getAsJsonObject("sent") : new JsonObject();
        JsonArray list = array(driver, "sent_documents");
        if (!document.has("sent")) {
            int id = 9000;
            for (JsonElement e : list) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            }
            sent.addProperty("id", id + 1);
            list.add(sent);
            document.add("sent", sent);
        }
        Date now = new Date();
        String types = str(params, "document_types");
        JsonArray typeList = new JsonArray();
        for (String type : types == null ? new String[0] : types.split("\\|")) {
            typeList.add(type);
        }
        sent.addProperty("uuid", str(document, "uuid"));
        sent.addProperty("ready", true);
        sent.addProperty("load_number", str(params, "loadNumber"));
        sent.addProperty("load_reference", str(params, "load_reference"));
        sent.addProperty("bill_of_lading_number", str(params, "billOfLadingNumber"));
        sent.add("document_types", typeList);
        sent.addProperty("document_type_string", types == null ? null : String.join(", ", types.split("\\|")));
        sent.addProperty("confirmation_number", "true".equals(str(params, "assign_confirmation_number")) ? "C-" + sent.get("id").getAsString() : null);
        sent.addProperty("display_status", "Sent");
        sent.addProperty("number_of_pages", pages.size());
        sent.addProperty("created_at", documentDate(now));
        sent.addProperty("thumbnail_url", thumbnail);
        sent.add("pages", pages);
        JsonObject sentTo = new JsonObject();
        JsonArray customers = driver.getAsJsonObject("drive_axle").getAsJsonArray("customers");
        for (JsonElement c : customers) {
            if (String.valueOf(str(params, "account_id")).equals(str(c.getAsJsonObject(), "account_id"))) {
                sentTo.add("customer", c);
            }
        }
        if (params.has("email")) {
            sentTo.add("email", params.get("email"));
        } else if (sentTo.size() == 0 && "true".equals(str(params, "automatically_set_recipient")) && customers.size() > 0) {
            sentTo.add("customer", customers.get(0));
        }
        sentTo.addProperty("last_sent_at", documentDate(now));
        sentTo.addProperty("last_transmission_status", "delivered");
        sent.add("last_sent_to", sentTo);
        JsonArray history = new JsonArray();
        history.add(sentTo);
        sent.add("history", history);
        for (JsonElement e : array(driver, "rescan_requests")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(str(params, "rescan_request_id"))) {
                e.getAsJsonObject().addProperty("completed_at", documentDate(now));
            }
        }
        return view(document);
    }

    /** The signed multipart upload of one page image (parts key, signature, file). */
    static JsonElement receive(Req r, String pageUuid) {
        Map<String, byte[]> parts = multipart(r);
        for (JsonObject document : sDocuments.values()) {
            JsonObject page = document.getAsJsonObject("pages").getAsJsonObject(pageUuid);
            if (page == null) {
                continue;
            }
            byte[] signature = parts.get("signature");
            byte[] key = parts.get("key");
            if (signature == null || key == null || parts.get("file") == null
                    || !str(page, "signature").equals(new String(signature, StandardCharsets.UTF_8))
                    || !(str(document, "uuid") + "/" + pageUuid + ".jpg").equals(new String(key, StandardCharsets.UTF_8))) {
                throw Reply.message(403, "The upload signature does not match.");
            }
            sUploads.put(pageUuid + ".jpg", parts.get("file"));
            page.addProperty("file", pageUuid + ".jpg");
            throw new Reply(201, null);
        }
        throw Reply.message(404, "No page " + pageUuid);
    }

    /** Parts of a multipart/form-data body by name (ISO-8859-1 keeps the bytes as they are). */
    static Map<String, byte[]> multipart(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(r.header("Content-Type")));
        if (!m.find()) {
            throw Reply.message(400, "A multipart body is required.");
        }
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find()) {
                String content = part.substring(end + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }
}
