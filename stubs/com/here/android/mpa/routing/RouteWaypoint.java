// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

public class RouteWaypoint {
    public enum Type {
        STOP_WAYPOINT, VIA_WAYPOINT
    }

    private final GeoCoordinate mPosition;

    public RouteWaypoint(GeoCoordinate position) {
        mPosition = position;
    }

    public void setWaypointType(Type type) {
    }

    public GeoCoordinate getOriginalPosition() {
        return mPosition;
    }
}
