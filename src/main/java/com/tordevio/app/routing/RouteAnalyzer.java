/*
 * Runs a server-supplied JavaScript rule set in an embedded V8 runtime against each route leg and
 * copies the verdict back into its RouteAnalysisResult. The constructor creates the runtime, runs
 * the script once so its executeRules function is defined, and keeps the global JSON object;
 * analyze may then be called many times, and finish releases both. On each call the route and the
 * load become JSON strings, are parsed inside the runtime, and are passed to executeRules, whose
 * returned object is read by parseOutput and parseManeuver.
 */
package com.tordevio.app.routing;

import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.here.android.mpa.routing.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RouteAnalyzer {

    private static final String LOG_TAG = RouteAnalyzer.class.getName();

    private String serverScript;
    private V8 runtime;
    private Gson mGson;

    /**
     * Global JSON object of the runtime, used by every analyze call for JSON.parse and released in
     * finish before the runtime.
     */
    V8Object json;

    public RouteAnalyzer(String serverScript) {
        this.serverScript = serverScript;
        runtime = V8.createV8Runtime();
        // A script error is only logged, so construction still succeeds and the JSON handle is
        // still taken.
        if (this.serverScript != null) {
            try {
                runtime.executeVoidScript(this.serverScript);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Error executing server script: " + ex.getMessage());
            }
        }
        json = runtime.getObject("JSON");
    }

    public void analyze(RouteAnalysisResult result, String mapVersion) {

        long analysisBeforeTime = System.currentTimeMillis();

        // Both fields are overwritten on every call, so a result analyzed twice loses its earlier
        // maneuvers and gets a new route id.
        result.difficultManeuvers = new ArrayList<DifficultManeuver>();
        result.routeId = UUID.randomUUID().toString();

        Gson gson = createGson();
        String loadJSON = gson.toJson(result.load);

        V8Object output = null;
        V8Array inputRoute = null;
        V8Array inputLoad = null;
        V8Array inputRules = null;
        V8Object route = null;
        V8Object load = null;
        
        // A serialization failure leaves serializedRoute null and is only logged; the rule step
        // below still runs.
        StringSerializer serializer = new StringSerializer(result, Route.TrafficPenaltyMode.OPTIMAL, mapVersion);
        String serializedRoute = null;
        try {
            serializedRoute = serializer.serialize();
            result.serializedRoute = serializedRoute;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error serializing: " + e.getMessage());
        }

        // There are three outcomes: with a script and a route the rules decide, with no route the
        // leg is allowed, and with a route but no script allow keeps its current value.
        if (serverScript != null && result.routeResult != null) {

            // Execute server side rules
            try {
                // Parse
                inputRoute = new V8Array(runtime).push(serializedRoute);
                inputLoad = new V8Array(runtime).push(loadJSON);

                // The rules receive objects, not strings, so both JSON texts are parsed inside the
                // runtime first.
                route = json.executeObjectFunction("parse", inputRoute);
                load = json.executeObjectFunction("parse", inputLoad);

                // Execute
                inputRules = new V8Array(runtime);
                inputRules.push(route);
                inputRules.push(load);

                output = (V8Object) runtime.executeFunction("executeRules",
                        inputRules);
                parseOutput(result, output);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Error executing script: " + ex.getMessage());
                result.allow = false;
            } finally {
                if (output != null)
                    output.release();
                if (inputRoute != null)
                    inputRoute.release();
                if (inputRules != null)
                    inputRules.release();
                if (inputLoad != null)
                    inputLoad.release();
                if (load != null)
                    load.release();
                if (route != null)
                    route.release();
            }
        } else if (result.routeResult == null) {
            Log.d(LOG_TAG, "route result is null");

            result.allow = true;
        }

        long analysisAfterTime = System.currentTimeMillis();
        // The cast applies before the division, so the division is done in float: 1250 ms logs as
        // 1.25.
        Log.d(LOG_TAG,
                "Time to analyze: "
                        + (float) (analysisAfterTime - analysisBeforeTime)
                        / 1000);
    }

    public void finish() {
        try {
            json.release();
            runtime.release();
        } catch (Exception ex) {
            Log.d(LOG_TAG, "Error finishing: " + ex.getMessage());
        }
    }

    /**
     * Each key is optional, and an absent key leaves its field as it was; for example, a missing
     * allow keeps its current value.
     */
    private static void parseOutput(RouteAnalysisResult result, V8Object output) {
        if (output.contains("allow")) {
            result.allow = output.getBoolean("allow");
        }
        if (output.contains("warningMessage")) {
            result.warningMessage = output.getString("warningMessage");
        }
        if (output.contains("ttsMessage")) {
            result.ttsMessage = output.getString("ttsMessage");
        }
        if (output.contains("difficultManeuvers")) {
            V8Array maneuversArray = output.getArray("difficultManeuvers");
            // Each element is released after parsing because get returns a new handle for every
            // element.
            for (int i = 0; i < maneuversArray.length(); i++) {
                V8Object maneuverObject = (V8Object) maneuversArray.get(i);
                DifficultManeuver maneuver = parseManeuver(maneuverObject);
                result.difficultManeuvers.add(maneuver);
                maneuverObject.release();
            }
            maneuversArray.release();
        }
    }

    /**
     * Builds one maneuver from a script object whose fields are all optional; the position and
     * each polygon point are read as objects with lat and long keys.
     */
    private static DifficultManeuver parseManeuver(V8Object maneuverObject) {
        String id = null;
        String code = null;
        String description = null;
        String streetViewUrl = null;
        List<BannedPolygon> bannedPolys = null;
        LatLng position = null;

        if (maneuverObject.contains("id")) {
            id = maneuverObject.getString("id");
        }
        if (maneuverObject.contains("code")) {
            code = maneuverObject.getString("code");
        }
        if (maneuverObject.contains("description")) {
            description = maneuverObject.getString("description");
        }
        if (maneuverObject.contains("streetViewUrl")) {
            streetViewUrl = maneuverObject.getString("streetViewUrl");
        }
        Object positionObject = maneuverObject.get("position");
        // A missing position can come back as an undefined V8 object rather than null, so both
        // cases are excluded before lat and long are read.
        if (positionObject != null && positionObject instanceof V8Object
                && !((V8Object) positionObject).isUndefined()) {
            V8Object positionVO = (V8Object) positionObject;            
            Double lat = positionVO.getDouble("lat");
            Double lon = positionVO.getDouble("long");
            position = new LatLng(lat.doubleValue(), lon.doubleValue());
            positionVO.release();
        }

        Object bannedPolysObject = maneuverObject.get("bannedPolygons");
        if (bannedPolysObject != null && bannedPolysObject instanceof V8Array) {
            V8Array bannedPolysArray = (V8Array) bannedPolysObject;
            bannedPolys = new ArrayList<BannedPolygon>();
            for (int j = 0; j < bannedPolysArray.length(); j++) {
                // id is re-read from the maneuver itself on each pass, so every polygon carries
                // the maneuver's id, and the maneuver keeps that id afterwards.
                id = null;
                if (maneuverObject.contains("id")) {
                    id = maneuverObject.getString("id");
                }
                List<LatLng> poly = new ArrayList<LatLng>();
                
                Object polyObject3 = bannedPolysArray.get(j);
                BannedPolygon polygon = null;
                // An entry that is not an object adds null to the list, so the list has one entry
                // per element of the script's array.
                if (polyObject3 instanceof V8Object) {
                    V8Object polyObject = (V8Object) polyObject3;
                    V8Array array = (V8Array) polyObject.get("polygon");
                    for (int k = 0; k < array.length(); k++) {
                        V8Object ll = (V8Object) array.get(k);
                        Double lat = ll.getDouble("lat");
                        Double lon = ll.getDouble("long");
                        LatLng coord = new LatLng(lat.doubleValue(), lon.doubleValue());
                        poly.add(coord);
                        ll.release();
                    }
                    polygon = new BannedPolygon(id, poly);
                    array.release();
                    polyObject.release();
                }
                bannedPolys.add(polygon);
            }
            bannedPolysArray.release();
        }

        return new DifficultManeuver(id, code, description, position, bannedPolys, streetViewUrl);
    }

    /**
     * Built once per analyzer and reused. Field names are written in snake case, so a field named
     * grossWeight becomes gross_weight, and dates use the pattern set here.
     */
    private Gson createGson() {
        if (mGson == null) {
            final GsonBuilder b = new GsonBuilder();
            b.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZ");
            b.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            mGson = b.create();
        }

        return mGson;
    }

}
