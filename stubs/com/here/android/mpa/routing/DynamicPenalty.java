// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoPolygon;

// Straight-segment routes have no traffic and no roads to avoid, so penalties change nothing.
public class DynamicPenalty {
    public void setTrafficPenaltyMode(Route.TrafficPenaltyMode mode) {
    }

    public void addBannedArea(GeoPolygon area) {
    }
}
