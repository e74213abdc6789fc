// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// No traffic feed: the stand-in map shows no traffic objects, so none is ever made by it.
package com.here.android.mpa.mapping;

public class TrafficEventObject extends MapProxyObject {
    private final TrafficEvent mTrafficEvent;

    public TrafficEventObject(TrafficEvent trafficEvent) {
        mTrafficEvent = trafficEvent;
    }

    @Override
    public Type getType() {
        return Type.TRAFFIC_EVENT;
    }

    public TrafficEvent getTrafficEvent() {
        return mTrafficEvent;
    }
}
