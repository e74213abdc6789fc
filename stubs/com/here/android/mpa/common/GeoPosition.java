// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// A located fix: coordinate and heading (degrees).
package com.here.android.mpa.common;

public class GeoPosition {
    private final GeoCoordinate mCoordinate;
    private final double mHeading;

    public GeoPosition(GeoCoordinate coordinate, double heading) {
        mCoordinate = coordinate;
        mHeading = heading;
    }

    public boolean isValid() {
        return mCoordinate != null && mCoordinate.isValid();
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }

    public double getHeading() {
        return mHeading;
    }
}
