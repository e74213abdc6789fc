// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.guidance;

import com.here.android.mpa.routing.Route;

public class TrafficWarner {
    public interface Listener {
        void onTraffic(TrafficNotification notification);
    }

    /** No traffic is known, so none is ahead. */
    public boolean isAhead(TrafficNotification notification) {
        return false;
    }

    /** No traffic is known, so none is on the route. */
    public boolean isOnRoute(Route route, TrafficNotification notification) {
        return false;
    }
}
