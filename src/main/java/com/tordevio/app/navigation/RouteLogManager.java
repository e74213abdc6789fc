/*
 * Keeps each route analysis log on disk until the server accepts it. sendLogSync turns a
 * RouteAnalysisResult into a JSON object, writes it to its own file in the route_logs folder of
 * the app's files directory, and passes that file to send. checkForAndResendFiles passes every
 * file still in that folder to send. send reads the file, adds the session token to the request
 * headers and queues a Volley POST. Only the success listener deletes the file, so a file that is
 * skipped or fails to send stays on disk for the next resend pass.
 */
package com.tordevio.app.navigation;

import android.app.Application;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonObject;
import com.tordevio.app.routing.RouteAnalysisResult;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Sends the log of each route analysis to the "/route_logs" endpoint. Each log is first written to
 * a file in the app's files folder and the file is deleted once the server has taken it, so logs
 * that could not be sent are sent again by checkForAndResendFiles.
 */
public class RouteLogManager {

    private static final String LOG_TAG = RouteLogManager.class.getName();
    /**
     * Folder under getFilesDir that both the writer and the resend pass use, so every unsent log
     * is found in one place.
     */
    private static final String LOG_FOLDER = "route_logs";

    /**
     * The three injected fields are null until the constructor has run the object graph's inject.
     */
    @Inject protected SessionManager mSessionManager;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected IConfig mConfig;

    protected Application mApplication;

    /**
     * The application must be an InjectingApplication; the cast throws ClassCastException for any
     * other Application.
     */
    public RouteLogManager(Application application) {
        mApplication = application;
        ((InjectingApplication) mApplication).getObjectGraph().inject(this);
    }

    /**
     * Stores the analysis result as a log file and sends it. A null result is skipped.
     */
    public void sendLogSync(RouteAnalysisResult result) {
        if (result == null) {
            return;
        }
        JsonObject log = new JsonObject();
        log.addProperty("routeId", result.routeId);
        log.addProperty("batchUuid", result.batchUuid);
        log.addProperty("stopNumber", result.stopNumber);
        log.addProperty("allow", result.allow);
        // Stores the enum constant's name, or null when there is no routing error.
        log.addProperty("routingError", result.routingError == null ? null : result.routingError.name());
        log.addProperty("warningMessage", result.warningMessage);
        // Both timestamps are sent as milliseconds since the epoch, or null when the result has
        // none.
        log.addProperty("requestedAt", result.requestedAt == null ? null : result.requestedAt.getTime());
        log.addProperty("generatedAt", result.generatedAt == null ? null : result.generatedAt.getTime());
        log.addProperty("route", result.serializedRoute);

        File folder = new File(mApplication.getFilesDir(), LOG_FOLDER);
        // The result of mkdirs is ignored; if the folder is still missing, the write below throws
        // and the log is dropped.
        folder.mkdirs();
        // A random UUID gives each log a distinct file name, so logs written close together never
        // overwrite each other.
        File file = new File(folder, UUID.randomUUID() + ".json");
        try {
            Files.write(file.toPath(), log.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(LOG_TAG, "Unable to write route log: " + e.getMessage());
            // Nothing was stored, so this log is lost and no resend pass will pick it up.
            return;
        }
        send(file);
    }

    /**
     * Sends every stored log that has not been taken by the server yet.
     */
    public void checkForAndResendFiles() {
        // listFiles returns null when the folder does not exist yet, for example before the first
        // log is written.
        File[] files = new File(mApplication.getFilesDir(), LOG_FOLDER).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            send(file);
        }
    }

    private void send(final File file) {
        Authentication a = mSessionManager.getAuthentication();
        // Without a session the file is left in place, so a later checkForAndResendFiles call can
        // send it.
        if (a == null) {
            Log.w(LOG_TAG, "Authentication is null, keeping " + file.getName());
            return;
        }
        final byte[] body;
        try {
            // The stored JSON is read back whole and sent unchanged as the request body.
            body = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            Log.w(LOG_TAG, "Unable to read route log: " + e.getMessage());
            return;
        }

        final Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + a.getToken());
        headers.put("Accept", "application/json");

        StringRequest request = new StringRequest(Request.Method.POST,
                mConfig.getBaseUrl() + "/route_logs",
                response -> {
                    Log.d(LOG_TAG, "Route log sent: " + file.getName());
                    // Deleting only on a success response is what makes resending work: the error
                    // listener only logs, so the file stays.
                    file.delete();
                }, error -> Log.d(LOG_TAG, "Error sending route log " + file.getName(), error)) {

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        };
        mRequestQueue.add(request);
    }
}
