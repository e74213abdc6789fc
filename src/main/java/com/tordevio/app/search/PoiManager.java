/*
 * Queries the POI service and reports the results as PoiListReceivedEvent posts on the EventBus,
 * never through return values. The constructor has the application's object graph inject the four
 * fields and then caches the base URL, so the Application must be an InjectingApplication whose
 * graph covers PoiManager. execute sends a GET with position and radius in the query string.
 * corridorSearch POSTs a JSON body built from routes and layers. Both run asynchronously on the
 * Volley queue, and their listeners post the event.
 */
package com.tordevio.app.search;

import android.app.Application;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tordevio.app.search.event.PoiListReceivedEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.here.android.mpa.routing.Route;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class PoiManager {

    @Inject protected SessionManager mSessionManager;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;

    protected Application mApplication;

    private String baseUrl;

    private static final String LOG_TAG = PoiManager.class.getName();


    public PoiManager(Application application) {
        mApplication = application;
        ((InjectingApplication)mApplication).getObjectGraph().inject(this);

        // Read only after injection, because mConfig is null until then; it is read once, so later
        // config changes are not seen.
        baseUrl = mConfig.getBaseUrl();
    }

    public void execute(double lat, double lng, float radius) {

        Authentication a = mSessionManager.getAuthentication();

        // Returns without posting any event, so subscribers get nothing when there is no session.
        if (a == null) {
            Log.w(LOG_TAG, "Authentication is null, skipping...");
            return;
        }

        String accessToken = a.getToken();

        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + accessToken);
        headers.put("Accept", "application/json");

        // Example: lat 52.5, lng 13.4 and radius 500 give
        // "<baseUrl>/pois?lat=52.5&lng=13.4&radius=500.0", because the float radius is appended in
        // decimal form.
        StringBuilder builder = new StringBuilder(baseUrl + "/pois");
        builder.append("?lat=").append(lat);
        builder.append("&lng=").append(lng);
        builder.append("&radius=").append(radius);

        GsonRequest<PoisContainer> request = new GsonRequest<>(
                builder.toString(), PoisContainer.class, headers,
                response -> {
                    // A null container and a null list both publish an empty list, so subscribers
                    // cannot tell them apart from a search with no hits.
                    if (response != null) {
                        List<Poi> pois = response.pois;
                        if (pois != null) {
                            Log.d(LOG_TAG, "Pois found: " + pois.size());
                            mEventBus.post(new PoiListReceivedEvent(pois));
                        } else {
                            mEventBus.post(new PoiListReceivedEvent(new ArrayList<>()));
                        }
                    } else {
                        Log.w(LOG_TAG, "Poi container is null.");
                        mEventBus.post(new PoiListReceivedEvent(new ArrayList<>()));
                    }
                }, error -> {
                    // On this path execute posts no event, while corridorSearch posts one carrying
                    // a null list.
                    Log.d(LOG_TAG, "Error response from POI service: ", error);
                    error.printStackTrace();
                });
        mRequestQueue.add(request);

    }

    public void corridorSearch(List<Route> routes, List<String> layers,
                               SearchOptions options, String name) {
        long startTime = System.currentTimeMillis();
        final String polyLine = CorridorWriter.INSTANCE.toJson(routes, layers, options, name);
        long endTime = System.currentTimeMillis();
        // Long division of milliseconds by 1000 logs whole seconds, so 1500 ms logs as 1.
        Log.d(LOG_TAG, "Time to polyline: "+((endTime - startTime)/1000));

        // Precondition: the session must already hold an Authentication when this is called.
        String accessToken = mSessionManager.getAuthentication().getToken();

        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + accessToken);
        headers.put("Accept", "application/json");

        // Same endpoint as execute, but with no query string; the search parameters travel in the
        // POST body.
        StringBuilder builder = new StringBuilder(baseUrl + "/pois");

        GsonRequest<PoisContainer> request = new GsonRequest<PoisContainer>(Request.Method.POST,
                builder.toString(), PoisContainer.class, headers,
                response -> {

                    List<Poi> pois = response.pois;

                    if (pois != null) {
                        Log.d(LOG_TAG, "Pois found: " + pois.size());
                        mEventBus.post(new PoiListReceivedEvent(pois));
                    } else {
                        mEventBus.post(new PoiListReceivedEvent(new ArrayList<>()));
                    }
                }, error -> {
            Log.d(LOG_TAG, "Error response from POI service: ", error);
            error.printStackTrace();
            // Subscribers must accept a null list here, which marks a failed corridor search.
            mEventBus.post(new PoiListReceivedEvent(null));
        }) {

            @Override
            public byte[] getBody() {
                // Sends the polyline JSON as the request body, encoded with the platform default
                // charset.
                return polyLine.getBytes();
            }

        };
        // Sets a 20-second initial timeout with 0 retries and a backoff multiplier of 1.0, so a
        // slow or failed request goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        mRequestQueue.add(request);

    }

    /**
     * Gson target for the response body; the field name must match the JSON key "pois".
     */
    private class PoisContainer {
        public List<Poi> pois;
    }
}
