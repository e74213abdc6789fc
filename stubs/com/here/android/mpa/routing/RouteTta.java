// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.routing;

public class RouteTta {
    private final int mDuration;

    RouteTta(int duration) {
        mDuration = duration;
    }

    /** Seconds. */
    public int getDuration() {
        return mDuration;
    }
}
