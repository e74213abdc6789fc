// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// The smallest latitude/longitude box holding some coordinates.
package com.here.android.mpa.common;

import java.util.List;

public class GeoBoundingBox {
    private final double mTop;
    private final double mLeft;
    private final double mBottom;
    private final double mRight;

    GeoBoundingBox(double top, double left, double bottom, double right) {
        mTop = top;
        mLeft = left;
        mBottom = bottom;
        mRight = right;
    }

    /** The box around the given coordinates, or null when there are none. */
    public static GeoBoundingBox around(List<GeoCoordinate> coordinates) {
        GeoBoundingBox box = null;
        for (GeoCoordinate c : coordinates) {
            GeoBoundingBox point = new GeoBoundingBox(c.getLatitude(), c.getLongitude(),
                    c.getLatitude(), c.getLongitude());
            box = box == null ? point : box.merge(point);
        }
        return box;
    }

    public GeoBoundingBox merge(GeoBoundingBox other) {
        return new GeoBoundingBox(Math.max(mTop, other.mTop), Math.min(mLeft, other.mLeft),
                Math.min(mBottom, other.mBottom), Math.max(mRight, other.mRight));
    }

    public GeoCoordinate getCenter() {
        return new GeoCoordinate((mTop + mBottom) / 2, (mLeft + mRight) / 2);
    }
}
