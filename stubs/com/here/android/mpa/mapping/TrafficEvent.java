// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.mapping;

public class TrafficEvent {
    private final String mEventText;

    public TrafficEvent(String eventText) {
        mEventText = eventText;
    }

    public String getEventText() {
        return mEventText;
    }
}
