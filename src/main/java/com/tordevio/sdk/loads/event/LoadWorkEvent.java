package com.tordevio.sdk.loads.event;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.messaging.dao.RoutePreference;

import java.util.List;

/**
 * Event carrying a stored load and its route preferences; the load is null when none is stored.
 */
public class LoadWorkEvent {

    /**
     * Null when no load is stored, so readers must check it before use.
     */
    protected Load mLoad;
    protected List<RoutePreference> mRoutePreferences;

    /**
     * Both values are kept as given, so a null load or list passes through unchanged.
     */
    public LoadWorkEvent(Load load, List<RoutePreference> routePreferences) {
        mLoad = load;
        mRoutePreferences = routePreferences;
    }

    public Load getLoad() {
        return mLoad;
    }

    public List<RoutePreference> getRoutePreferences() {
        return mRoutePreferences;
    }
}
