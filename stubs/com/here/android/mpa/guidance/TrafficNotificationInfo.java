// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.guidance;

public class TrafficNotificationInfo {
    public enum Type {
        ON_ROUTE
    }

    public enum Severity {
        NORMAL
    }

    private final long mTravelTime;
    private final long mTravelTimeWithTraffic;

    public TrafficNotificationInfo(long travelTime, long travelTimeWithTraffic) {
        mTravelTime = travelTime;
        mTravelTimeWithTraffic = travelTimeWithTraffic;
    }

    public long getTravelTime() { return mTravelTime; }
    public long getTravelTimeWithTraffic() { return mTravelTimeWithTraffic; }
    /**
     * Always ON_ROUTE and NORMAL here; HERE reports each notice's own.
     */
    public Type getType() { return Type.ON_ROUTE; }
    public Severity getSeverity() { return Severity.NORMAL; }
}
