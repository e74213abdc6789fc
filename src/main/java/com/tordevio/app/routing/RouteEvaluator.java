/*
 * Collects the per-leg RouteAnalysisResult objects for one batch, runs the rule analysis over them
 * in a background task, and answers summary questions about the whole multi-leg route. Results sit
 * in a TreeMap keyed by leg, so every getter walks the legs in ascending order. The same map is
 * handed to the task, so values the analyzer writes show up here. Callers add results and call
 * beginAnalysis; the finished event posted on the EventBus signals that allow, warnings and
 * maneuvers are filled in, and clear or cancel stop a running task.
 */
package com.tordevio.app.routing;

import android.content.Context;
import android.util.Log;

import com.tordevio.app.R;
import com.tordevio.app.loads.event.RouteAnalysisFinishedEvent;
import com.tordevio.app.navigation.NavigationUtil;
import com.tordevio.app.navigation.event.NavigationRouteAnalysisFinishedEvent;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class RouteEvaluator {

    private static final String LOG_TAG = RouteEvaluator.class.getName();

    private Context mContext;
    private Map<Integer, RouteAnalysisResult> analysisResults;
    private RouteAnalysisTask task;
    private boolean isNavigation;
    private GeoCoordinate startLocation;

    private String mBatchUuid;
    private String mMapVersion;
    private boolean mHasMissingStops;

    public RouteEvaluator(Context context, String mapVersion) {
        mContext = context;
        // One id per evaluator, stamped onto every result that is added, so all legs analyzed
        // together share it.
        mBatchUuid = UUID.randomUUID().toString();
        mMapVersion = mapVersion;

        analysisResults = new TreeMap<>();
    }

    public void setIsNavigation(boolean isNav) {
        isNavigation = isNav;
    }

    public void setHasMissingStops(boolean hasMissingStops) {
        mHasMissingStops = hasMissingStops;
    }

    public void setStartLocation(GeoCoordinate startLocation) {
        this.startLocation = startLocation;
    }

    public GeoCoordinate getStartLocation() {
        return startLocation;
    }

    /**
     * A null routing error is neither NONE nor VIOLATES_OPTIONS, so a leg whose error was never
     * set counts as having missing stops.
     */
    public boolean hasMissingStops() {
        // Missing stops can be set from the outside
        if (mHasMissingStops)
            return true;

        // Missing stops and nasty errors can be determined from routing errors
        Map<Integer, RoutingError> routingErrors = getRouteErrors();
        for (RoutingError error : routingErrors.values()) {
            if (error != RoutingError.NONE && error != RoutingError.VIOLATES_OPTIONS) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adding a result for an existing leg replaces the earlier one.
     */
    public void addResults(int leg, RouteAnalysisResult result) {
        result.batchUuid = getBatchUuid();
        analysisResults.put(leg, result);
    }

    public Map<Integer, RouteAnalysisResult> getAnalysisResults() {
        return analysisResults;
    }

    public void beginAnalysis(String serverScript) {
        // The subclass overrides onPostExecute, which AsyncTask runs on the main thread, to post
        // the event that matches the mode; a cancelled task posts nothing.
        task = new RouteAnalysisTask(analysisResults, serverScript, mMapVersion) {
            @Override
            protected void onPostExecute(Void aVoid) {
                if (!this.isCancelled()) {
                    if (isNavigation) {
                        EventBus.getDefault().post(new NavigationRouteAnalysisFinishedEvent());
                    } else {
                        EventBus.getDefault().post(new RouteAnalysisFinishedEvent());
                    }
                    task = null;
                } else {
                    Log.d(RouteEvaluator.LOG_TAG, "Task is canceled.");
                }
            }
        };

        task.execute();
    }

    public void cancel() {
        if (task != null) {
            Log.d(LOG_TAG, "Canceling task");
            // cancel(true) may interrupt the background thread, and the task also checks
            // isCancelled before each leg and stops there.
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Legs with no route result are left out, so the keys may skip numbers.
     */
    public Map<Integer, RouteResult> getRouteResults() {
        Map<Integer, RouteResult> map = new TreeMap<>();
        for (Integer leg : analysisResults.keySet()) {
            RouteResult route = analysisResults.get(leg).routeResult;
            if (route != null) {
                map.put(leg, route);
            }
        }
        return map;
    }

    /**
     * Unlike getRouteResults, this keeps null errors, so every leg has a key.
     */
    public Map<Integer, RoutingError> getRouteErrors() {
        Map<Integer, RoutingError> map = new TreeMap<>();
        for (Integer leg : analysisResults.keySet()) {
            RoutingError error = analysisResults.get(leg).routingError;
            map.put(leg, error);
        }
        return map;
    }

    /**
     * Resets the external missing-stops flag, so afterwards hasMissingStops depends only on the
     * routing errors of newly added legs.
     */
    public void clear() {
        analysisResults.clear();

        mHasMissingStops = false;

        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Every leg must allow; a leg mapped to null is skipped, and an empty map returns true.
     */
    public boolean isAllowed() {
        for (Integer leg : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(leg);

            if (rar != null) {
                if (!rar.allow) {
                    return false;
                }
            } else {
                Log.d(LOG_TAG, "RAR is null");
            }
        }

        return true;
    }

    /**
     * Any leg with one of these four errors makes the batch retryable; any other error, including
     * null, does not.
     */
    public boolean shouldRetry() {
        for (Integer leg : analysisResults.keySet()) {
            RoutingError error = analysisResults.get(leg).routingError;
            if (error == RoutingError.NETWORK_COMMUNICATION
                    || error == RoutingError.INVALID_OPERATION
                    || error == RoutingError.NO_CONNECTIVITY
                    || error == RoutingError.INSUFFICIENT_MAP_DATA) {
                return true;
            }
        }

        return false;
    }

    /**
     * errString is overwritten for each leg, so if legs 1 and 3 both have fatal errors, leg 3's
     * message is returned; the errors in the first group never clear an earlier message.
     */
    public String getFatalErrorMessage() {
        String errString = null;
        for (Integer leg : analysisResults.keySet()) {
            RoutingError error = analysisResults.get(leg).routingError;
            Log.d(LOG_TAG, "Routing error: " + error);
            // A null routingError has no message, so it is skipped before switching on the enum.
            if (error == null)
                continue;
            switch (error) {
                case NETWORK_COMMUNICATION:
                case INVALID_OPERATION:
                case NO_CONNECTIVITY:
                case NONE:
                case VIOLATES_OPTIONS:
                    break;
                case GRAPH_DISCONNECTED:
                    errString = mContext.getResources().getString(
                            R.string.error_route_graph_diconnected);
                    break;
                case GRAPH_DISCONNECTED_CHECK_OPTIONS:
                    errString = mContext.getResources().getString(
                            R.string.error_route_graph_disconnected_options);
                    break;
                // Any other error gets a generic message formatted with the enum name.
                default:
                    errString = mContext.getResources().getString(
                            R.string.error_route_message, error.name());
                    break;
            }
        }

        return errString;
    }

    public String getBatchUuid() {
        return mBatchUuid;
    }

    /**
     * Each maneuver is stamped with its leg before it is added, which changes the objects held in
     * the results themselves.
     */
    public List<DifficultManeuver> getDangerousManeuvers() {
        List<DifficultManeuver> dms = new ArrayList<DifficultManeuver>();
        for (Integer leg : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(leg);
            if (rar != null && rar.difficultManeuvers != null) {
                for (DifficultManeuver dm : rar.difficultManeuvers) {
                    dm.setLeg(leg);
                    dms.add(dm);
                }
            }
        }
        return dms;
    }

    /**
     * Returns the first non-null warning in leg order; with legs 0, 1 and 2 where only leg 1 has a
     * warning, leg 1's text is returned.
     */
    public String getWarningMessage() {
        for (Integer leg : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(leg);
            if (rar != null) {
                String warning = rar.warningMessage;
                if (warning != null)
                    return warning;
            }
        }
        return null;
    }

    /**
     * Takes the message of the lowest leg that has a result, even when that message is null; later
     * legs are not consulted.
     */
    public String getTTSMessage() {
        for (Integer leg : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(leg);
            if (rar != null) {
                String tts = rar.ttsMessage;
                return tts;
            }
        }
        return null;
    }

    /**
     * Messages are deduplicated by text, so the same violation on several legs is listed once.
     */
    public List<String> getViolations(boolean simple) {
        List<String> messages = new ArrayList<>();
        for (Integer leg : analysisResults.keySet()) {
            RouteResult result = analysisResults.get(leg).routeResult;
            if (result == null)
                continue;

            EnumSet<RouteResult.ViolatedOption> violations = result.getViolatedOptions();

            if (violations != null && violations.size() > 0) {
                for (RouteResult.ViolatedOption vo : violations) {
                    String msg = NavigationUtil.translateViolation(mContext, vo, simple);
                    if (!messages.contains(msg))
                        messages.add(msg);
                }
            }
        }
        return messages;
    }

    /**
     * Legs without a route add nothing; two legs of 600 and 900 give 1500.
     */
    public long getDuration() {
        long time = 0;
        for (Integer leg : analysisResults.keySet()) {
            RouteResult result = analysisResults.get(leg).routeResult;
            if (result == null)
                continue;

            time += result.getRoute().getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration();
        }
        return time;
    }

    public long getDurationWithTraffic() {
        long time = 0;
        for (Integer leg : analysisResults.keySet()) {
            RouteResult result = analysisResults.get(leg).routeResult;
            if (result == null)
                continue;

            time += result.getRoute().getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration();
        }
        return time;
    }

    /**
     * Route lengths are summed as ints, and legs without a route are skipped.
     */
    public int getDistance() {
        int dist = 0;
        for (Integer leg : analysisResults.keySet()) {
            RouteResult result = analysisResults.get(leg).routeResult;
            if (result == null)
                continue;

            dist += result.getRoute().getLength();
        }
        return dist;
    }

    /**
     * Starts from the first routed leg's box and merges each later one into it; returns null when
     * no leg has a route.
     */
    public GeoBoundingBox getRouteBox() {
        GeoBoundingBox box = null;
        for (Integer leg : analysisResults.keySet()) {
            RouteResult result = analysisResults.get(leg).routeResult;
            if (result == null)
                continue;

            if (box == null) {
                box = result.getRoute().getBoundingBox();
            } else {
                box = box.merge(result.getRoute().getBoundingBox());
            }
        }
        return box;
    }

    /**
     * One entry per leg in order, including null ids for legs that were never analyzed.
     */
    public List<String> getRouteIds() {
        List<String> result = new ArrayList<>();

        for (Integer leg : analysisResults.keySet()) {
            String uuid = analysisResults.get(leg).routeId;
            result.add(uuid);
        }

        return result;
    }

    /**
     * Matches by hashCode; break leaves only the inner loop, so a match in a later leg replaces an
     * earlier one.
     */
    public String findRouteUuid(DifficultManeuver dm) {
        String routeUuid = null;
        for (RouteAnalysisResult rr : analysisResults.values()) {
            if (rr.difficultManeuvers != null) {
                for (DifficultManeuver dm2 : rr.difficultManeuvers) {
                    if (dm2.hashCode() == dm.hashCode()) {
                        routeUuid = rr.routeId;
                        break;
                    }
                }
            }
        }

        if (routeUuid == null) {
            Log.d(LOG_TAG, "Could not find route_uuid for DM: " + dm.getId());
        }

        return routeUuid;
    }
}
