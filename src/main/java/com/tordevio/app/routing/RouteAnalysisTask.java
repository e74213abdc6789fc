/*
 * Analyses every leg in the map on a background thread, handing each non-null result to one shared
 * analyzer in the map's key order. Cancellation is checked before each leg, so a cancelled task
 * stops between legs, not in the middle of one.
 */
package com.tordevio.app.routing;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Map;

public class RouteAnalysisTask extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = RouteAnalysisTask.class.getName();

    protected Map<Integer, RouteAnalysisResult> mRouteResults;
    protected String mScript;
    protected String mMapVersion;

    public RouteAnalysisTask(Map<Integer, RouteAnalysisResult> routeResults,
            String script, String mapVersion) {
        super();
        mRouteResults = routeResults;
        mScript = script;
        mMapVersion = mapVersion;
    }

    @Override
    protected Void doInBackground(Void... params) {
        RouteAnalyzer analyzer = new RouteAnalyzer(mScript);

        for (Integer leg : mRouteResults.keySet()) {
            if (isCancelled()) {
                Log.d(LOG_TAG, "Task is canceled, quiting...");
                break;
            }

            RouteAnalysisResult result = mRouteResults.get(leg);
            if (result != null) {
                analyzer.analyze(result, mMapVersion);
            }
            else {
                Log.i(LOG_TAG, "routeResults is null for index: " + leg);
            }
        }

        // Reached even after a cancel, because break only leaves the loop, so the V8 runtime is
        // released on the thread that created it.
        analyzer.finish();

        return null;
    }
}
