// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.RoadElement;

public class RouteElement {
    public enum TravelDirection {
        FORWARD
    }

    private final RoadElement mRoadElement;

    RouteElement(RoadElement roadElement) {
        mRoadElement = roadElement;
    }

    public RoadElement getRoadElement() {
        return mRoadElement;
    }

    public TravelDirection getTravelDirection() {
        return TravelDirection.FORWARD;
    }
}
