// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// A source of positions the app can write; the stand-in's PositioningManager reads the platform's.
package com.here.android.mpa.common;

import android.location.Location;

public abstract class LocationDataSource {
    public LocationDataSource() {
    }

    public abstract boolean start(PositioningManager.LocationMethod method);

    public abstract void stop();

    public abstract int getIndoorStatus();

    public abstract int getGpsStatus();

    public abstract int getNetworkStatus();

    public abstract Location getLastKnownLocation();

    /** Called by the source when its status (a LocationStatus ordinal) changes; nothing listens here. */
    protected void onStatusUpdated(PositioningManager.LocationMethod method, int status) {
    }
}
