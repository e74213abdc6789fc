// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// Calculates a straight-segment Route through the plan's waypoints and reports it to the listener
// on the main thread, as one result.
package com.here.android.mpa.routing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class CoreRouter {
    public enum Connectivity {
        ONLINE
    }

    public interface Listener {
        void onProgress(int percent);

        void onCalculateRouteFinished(List<RouteResult> results, RoutingError error);
    }

    /**
     * Ignored in this stub; the HERE router uses it to choose between online and offline
     * calculation.
     */
    public void setConnectivity(Connectivity connectivity) {
    }

    public void setDynamicPenalty(DynamicPenalty penalty) {
    }

    public void calculateRoute(final RoutePlan plan, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean valid = plan.getWaypointCount() >= 2;
                for (int i = 0; i < plan.getWaypointCount(); i++) {
                    valid &= plan.getWaypoint(i).getOriginalPosition() != null
                            && plan.getWaypoint(i).getOriginalPosition().isValid();
                }
                listener.onProgress(100);
                if (valid) {
                    listener.onCalculateRouteFinished(
                            Collections.singletonList(new RouteResult(new Route(plan))), RoutingError.NONE);
                } else {
                    listener.onCalculateRouteFinished(Collections.<RouteResult>emptyList(),
                            RoutingError.INVALID_OPERATION);
                }
            }
        });
    }
}
