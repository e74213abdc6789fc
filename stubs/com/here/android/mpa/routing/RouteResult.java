// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.routing;

import java.util.EnumSet;

public class RouteResult {
    public enum ViolatedOption {
        AVOID_DIRT_ROADS, AVOID_FERRIES, AVOID_HIGHWAYS, AVOID_TOLL_ROADS, AVOID_TUNNELS,
        TIME_RESTRICTED_TURN, PERMANENT_TRUCK_RESTRICTION, BLOCKED_ROADS, START_DIRECTION, CARPOOL
    }

    private final Route mRoute;

    RouteResult(Route route) {
        mRoute = route;
    }

    public Route getRoute() {
        return mRoute;
    }

    /** A straight segment uses no roads, so it violates no option. */
    public EnumSet<ViolatedOption> getViolatedOptions() {
        return EnumSet.noneOf(ViolatedOption.class);
    }
}
