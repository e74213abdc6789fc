// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// A point in degrees; distances are great-circle distances in metres.
package com.here.android.mpa.common;

public class GeoCoordinate {
    private static final double EARTH_RADIUS_METERS = 6371000d;

    private final double mLatitude;
    private final double mLongitude;

    public GeoCoordinate(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public GeoCoordinate(GeoCoordinate other) {
        this(other.mLatitude, other.mLongitude);
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public boolean isValid() {
        return mLatitude >= -90 && mLatitude <= 90 && mLongitude >= -180 && mLongitude <= 180;
    }

    /** Haversine distance in metres. */
    public double distanceTo(GeoCoordinate other) {
        double lat1 = Math.toRadians(mLatitude);
        double lat2 = Math.toRadians(other.mLatitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.mLongitude - mLongitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    public String toString() {
        return mLatitude + "," + mLongitude;
    }
}
