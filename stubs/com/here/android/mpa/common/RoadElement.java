// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// No road network is held: a road element is only the straight piece between two points.
package com.here.android.mpa.common;

public class RoadElement {
    public enum FormOfWay {
        UNDEFINED
    }

    private final double mLength;

    public RoadElement(double length) {
        mLength = length;
    }

    /** Unknown: 0. */
    public float getSpeedLimit() {
        return 0;
    }

    public double getGeometryLength() {
        return mLength;
    }

    public int getNumberOfLanes() {
        return 0;
    }

    public boolean isPedestrian() {
        return false;
    }

    public FormOfWay getFormOfWay() {
        return FormOfWay.UNDEFINED;
    }
}
