// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.mapping;

public class MapState {
    private final float mOrientation;
    private final double mZoomLevel;

    MapState(float orientation, double zoomLevel) {
        mOrientation = orientation;
        mZoomLevel = zoomLevel;
    }

    public float getOrientation() {
        return mOrientation;
    }

    public double getZoomLevel() {
        return mZoomLevel;
    }
}
