// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.common;

import java.util.ArrayList;
import java.util.List;

public class GeoPolygon {
    private final List<GeoCoordinate> mPoints;

    public GeoPolygon(List<GeoCoordinate> points) {
        mPoints = new ArrayList<>(points);
    }
}
