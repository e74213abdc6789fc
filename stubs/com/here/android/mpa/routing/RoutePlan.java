// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.routing;

import java.util.ArrayList;
import java.util.List;

public class RoutePlan {
    private final List<RouteWaypoint> mWaypoints = new ArrayList<>();
    private RouteOptions mRouteOptions = new RouteOptions();

    public RoutePlan addWaypoint(RouteWaypoint waypoint) {
        mWaypoints.add(waypoint);
        return this;
    }

    public int getWaypointCount() {
        return mWaypoints.size();
    }

    public RouteWaypoint getWaypoint(int index) {
        return mWaypoints.get(index);
    }

    public RoutePlan setRouteOptions(RouteOptions options) {
        mRouteOptions = options;
        return this;
    }

    public RouteOptions getRouteOptions() {
        return mRouteOptions;
    }
}
