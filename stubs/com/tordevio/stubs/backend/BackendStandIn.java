package com.tordevio.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's own backend, which can't be had: both hosts of app/Config
 * (getBaseUrl, getDriveAxleBaseUrl) served by one in-process HTTPS server on 127.0.0.1:443.
 * The host names reach it through the JVM's jdk.net.hosts.file (stubs/.../hosts) and its
 * self-signed certificate is trusted through javax.net.ssl.trustStore (stubs/.../truststore.p12).
 * State is held in memory, seeded from backend-data.json in the same folder.
 */
public final class BackendStandIn {

    /** Folder holding backend-data.json and standin.p12; system property, else the source folder. */
    static final String DIR_PROPERTY = "backend.standin.dir";
    /** Set once the server listens, shared by every class loader of the JVM (Robolectric sandboxes). */
    static final String RUNNING_PROPERTY = "backend.standin.running";
    static final String STORE_PASSWORD = "standin";

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final Object LOCK = new Object();

    static JsonObject sData;
    static final Map<String, JsonObject> sTokens = new HashMap<>();
    static final Map<String, JsonObject> sAccessTokens = new HashMap<>();
    static final Map<String, SyncStore> sSyncStores = new HashMap<>();

    private BackendStandIn() { }

    /**
     * Starts the server once per JVM; later calls return at once.
     */
    public static synchronized void start() {
        if (System.getProperty(RUNNING_PROPERTY) != null) {
            return;
        }
        try {
            File dir = new File(System.getProperty(DIR_PROPERTY, "stubs/com/tordevio/stubs/backend"));
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "backend-data.json")), StandardCharsets.UTF_8)) {
                sData = JsonParser.parseReader(in).getAsJsonObject();
            }
            for (JsonElement driver : sData.getAsJsonArray("drivers")) {
                // Seeded sent documents are dated "sent_days_ago" before this start, so the app's
                // "during" (last N days) filter keeps them whatever the date.
                for (JsonElement d : array(driver.getAsJsonObject(), "sent_documents")) {
                    JsonObject document = d.getAsJsonObject();
                    if (document.has("sent_days_ago")) {
                        document.addProperty("created_at", documentDate(new Date(System.currentTimeMillis() - document.remove("sent_days_ago").getAsLong() * 86400000L)));
                    }
                }
                sSyncStores.put(str(driver.getAsJsonObject(), "username"), new SyncStore(sData.getAsJsonArray("entities")));
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir, "standin.p12"))) {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", BackendStandIn::handle);
            server.start();
            System.setProperty(RUNNING_PROPERTY, "true");
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in could not start", e);
        }
    }

    /** Start command: runs the stand-in until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in listening on 127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** Ends a request early with a status and a JSON body (or none). */
    static final class Reply extends RuntimeException {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }

        static Reply message(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            o.addProperty("error", message);
            return new Reply(status, o);
        }
    }

    /** One request: method, path, query, headers and body. */
    static final class Req {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        Map<String, String> form;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            query = decodeForm(exchange.getRequestURI().getRawQuery());
            body = exchange.getRequestBody().readAllBytes();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            try {
                return JsonParser.parseString(text());
            } catch (RuntimeException e) {
                throw Reply.message(400, "Body is not JSON");
            }
        }

        /** Fields of a form-urlencoded body (none for multipart). */
        Map<String, String> form() {
            if (form == null) {
                String type = header("Content-Type");
                form = type != null && type.startsWith("multipart/") ? new HashMap<>() : decodeForm(text());
            }
            return form;
        }

        /** Form field, else query parameter. */
        String param(String name) {
            return form().containsKey(name) ? form().get(name) : query.get(name);
        }

        /** "https://<host>" of this request, for URLs the server hands out. */
        String origin() {
            return "https://" + header("Host").replaceFirst(":443$", "");
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Req req = new Req(exchange);
            // Web screens load /files/ pages by POST too (WebActivity posts portal links).
            if (req.method.equals("GET") && req.path.startsWith("/images/")
                    || (req.method.equals("GET") || req.method.equals("POST")) && req.path.startsWith("/files/")) {
                serveAsset(req);
                return;
            }
            // Written out under the lock too, so no other call changes the state while it is read.
            synchronized (LOCK) {
                body = GSON.toJson(route(req));
            }
        } catch (Reply r) {
            status = r.status;
            body = r.body == null ? null : GSON.toJson(r.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(Reply.message(500, String.valueOf(e)).body);
        }
        send(exchange, status, "application/json; charset=utf-8", body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static final Pattern ACTION = Pattern.compile("/loads/([^/]+)/actions/([^/]+)");

    static JsonElement route(Req r) {
        String call = r.method + " " + r.path;
        Matcher m;
        switch (call) {
            case "POST /authenticate": return authenticate(r);
            case "GET /apps/platform/config": return sData.get("app_config");
            case "GET /loads": return object("load_list", driver(r).get("loads"));
            case "GET /payroll": return object("paychecks", driver(r).get("paychecks"));
            case "GET /todos": return object("todoList", driver(r).get("todos"));
            case "GET /truck": return driver(r).get("truck");
            case "POST /weather": driver(r); return Places.weather(r.json().getAsJsonArray());
            case "GET /pois": driver(r); return Places.poisNear(r.query);
            case "POST /pois": driver(r); return Places.poisAlong(r.json().getAsJsonObject());
            case "POST /route_logs": array(driver(r), "route_logs").add(r.json()); return new JsonObject();
            default:
        }
        if (r.path.equals("/sync") || r.path.startsWith("/sync/")) {
            return sSyncStores.get(str(driver(r), "username")).handle(r);
        }
        if ((m = ACTION.matcher(r.path)).matches() && r.method.equals("PUT")) {
            return Loads.applyAction(driver(r), decode(m.group(1)), decode(m.group(2)), r.json().getAsJsonObject());
        }
        return DocumentDesk.route(r, call);
    }

    // ---- sign-in ----

    static JsonElement authenticate(Req r) {
        String auth = r.header("Authorization");
        if (auth != null && !auth.isEmpty()) {
            // Team login: the signed-in driver's token must still be good.
            driver(r);
        }
        JsonObject driver = null;
        String token = r.param("token");
        if (token != null) {
            driver = sTokens.get(token);
            if (driver == null) {
                throw Reply.message(401, "Your session has expired. Please sign in again.");
            }
            String custom = r.param("custom");
            if (custom != null) {
                JsonObject saved = driver.getAsJsonObject("user").getAsJsonObject("custom");
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(custom).getAsJsonObject().entrySet()) {
                    saved.add(e.getKey(), e.getValue());
                }
            }
        } else if (r.param("ticket") != null) {
            for (JsonElement d : sData.getAsJsonArray("drivers")) {
                if (d.getAsJsonObject().getAsJsonArray("tickets").contains(GSON.toJsonTree(r.param("ticket")))) {
                    driver = d.getAsJsonObject();
                }
            }
            if (driver == null) {
                throw Reply.message(401, "This sign-in link is not valid.");
            }
        } else {
            String username = r.param("username");
            for (JsonElement d : sData.getAsJsonArray("drivers")) {
                if (str(d.getAsJsonObject(), "username").equalsIgnoreCase(String.valueOf(username))) {
                    driver = d.getAsJsonObject();
                }
            }
            if (driver == null || !str(driver, "password").equals(r.param("password"))) {
                throw Reply.message(401, "Invalid username or password.");
            }
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sTokens.put(token, driver);
        }
        if (r.param("gcm_registration_id") != null) {
            driver.addProperty("gcm_registration_id", r.param("gcm_registration_id"));
        }
        JsonObject user = driver.getAsJsonObject("user").deepCopy();
        user.addProperty("token", token);
        user.add("drive_axle_authentication", driveAxleAuthentication(driver));
        return object("user", user);
    }

    /** The driver's document-service sign-in, with a fresh access token. */
    static JsonObject driveAxleAuthentication(JsonObject driver) {
        JsonObject da = driver.getAsJsonObject("drive_axle").deepCopy();
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        sAccessTokens.put(accessToken, driver);
        da.addProperty("access_token", accessToken);
        return da;
    }

    /** The driver named by "Authorization: Token token=...", else 401. */
    static JsonObject driver(Req r) {
        String auth = r.header("Authorization");
        String token = auth == null ? null : auth.replaceFirst("^Token token=\"?([^\"]*)\"?$", "$1");
        JsonObject driver = token == null ? null : sTokens.get(token);
        if (driver == null) {
            throw Reply.message(401, "Not signed in.");
        }
        return driver;
    }

    /** The driver named by the auth_token query or form field (document host), else 401. */
    static JsonObject accessDriver(Req r) {
        String token = r.param("auth_token");
        JsonObject driver = token == null ? null : sAccessTokens.get(token);
        if (driver == null) {
            throw Reply.message(401, "Not signed in.");
        }
        return driver;
    }

    // ---- assets ----

    /** /images/NAME.png: a small solid PNG coloured from its name; /files/NAME: data file text or uploads. */
    static void serveAsset(Req r) throws IOException {
        String name = decode(r.path.substring(r.path.indexOf('/', 1) + 1));
        if (r.path.startsWith("/images/")) {
            send(r.exchange, 200, "image/png", png((name.hashCode() & 0x7f7f7f) | 0x404040));
            return;
        }
        byte[] bytes;
        synchronized (LOCK) {
            bytes = DocumentDesk.sUploads.get(name);
            JsonElement text = sData.getAsJsonObject("files").get(name);
            if (bytes == null && text != null) {
                bytes = text.getAsString().getBytes(StandardCharsets.UTF_8);
            }
        }
        if (bytes == null) {
            send(r.exchange, 404, null, null);
            return;
        }
        String type = name.endsWith(".html") ? "text/html" : name.endsWith(".js") ? "application/javascript"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(r.exchange, 200, type, bytes);
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            raw.writeTo(out);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- helpers ----

    static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Map<String, String> decodeForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    /** Date text in the given pattern, UTC. */
    static String date(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Dates of the platform host: loads, weather, sync ("2025-01-15T14:00:00.000+0000"). */
    static String platformDate(Date date) {
        return date("yyyy-MM-dd'T'HH:mm:ss.SSSZ", date);
    }

    /** Dates of the document host ("2025-01-15T14:00:00+0000"). */
    static String documentDate(Date date) {
        return date("yyyy-MM-dd'T'HH:mm:ssZ", date);
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            o.add(key, e = new JsonArray());
        }
        return e.getAsJsonArray();
    }
}
