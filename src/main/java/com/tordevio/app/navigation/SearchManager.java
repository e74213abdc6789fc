package com.tordevio.app.navigation;

import android.app.Application;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import com.tordevio.app.search.Poi;
import com.tordevio.app.search.PolyUtil;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Searches the "/pois" endpoint for points of interest of one kind lying on a route (a narrow
 * corridor along it), for the alerts guidance speaks.
 */
public class SearchManager {

    /** Half-width of the corridor: POIs on the road itself. */
    private static final int SHORT_RADIUS_METERS = 200;

    private static final String LOG_TAG = SearchManager.class.getName();

    @Inject protected SessionManager mSessionManager;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected IConfig mConfig;

    protected Application mApplication;

    public interface PoiCallback {
        /** Called on the main thread with the POIs found, nearest to the route first. */
        void onPoiResults(List<PoiAlert> pois);
    }

    public SearchManager(Application application) {
        mApplication = application;
        ((InjectingApplication) mApplication).getObjectGraph().inject(this);
    }

    /**
     * POSTs the route line with the term as the search layer. Without a session, or on an error,
     * the callback is not called.
     */
    public void corridorSearchShort(final String term, Route route, final PoiCallback callback) {
        // Without a session nothing is sent and the callback is never called.
        Authentication a = mSessionManager.getAuthentication();
        if (a == null) {
            Log.w(LOG_TAG, "Authentication is null, skipping...");
            return;
        }

        JsonObject corridor = new JsonObject();
        corridor.addProperty("radius", SHORT_RADIUS_METERS);
        JsonArray layers = new JsonArray();
        layers.add(term);
        corridor.add("searchLayers", layers);
        // The route goes as the string PolyUtil encodes from the route's geometry. Only the
        // corridor around that line is searched.
        corridor.addProperty("routeLine", PolyUtil.Companion.encode(route.getRouteGeometry()));
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + a.getToken());
        headers.put("Accept", "application/json");

        GsonRequest<PoisContainer> request = new GsonRequest<>(new Gson(), Request.Method.POST,
                mConfig.getBaseUrl() + "/pois", PoisContainer.class, headers, corridor.toString(),
                response -> {
                    List<PoiAlert> alerts = new ArrayList<>();
                    // A missing body or a missing "pois" list still calls back, with an empty
                    // list.
                    if (response != null && response.pois != null) {
                        for (Poi poi : response.pois) {
                            // Each alert carries the search term, so the caller knows which kind
                            // of POI it warns about.
                            alerts.add(new PoiAlert(term, poi.getName(),
                                    new GeoCoordinate(poi.getLat(), poi.getLng())));
                        }
                    }
                    Log.d(LOG_TAG, "Pois found: " + alerts.size());
                    callback.onPoiResults(alerts);
                }, error -> Log.d(LOG_TAG, "Error response from POI service: ", error));
        // 20 s timeout and zero retries: the POST is sent once. The backoff multiplier has no
        // effect with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        mRequestQueue.add(request);
    }

    /**
     * Gson fills this by field name, so "pois" must match the key in the response JSON.
     */
    private static class PoisContainer {
        public List<Poi> pois;
    }
}
