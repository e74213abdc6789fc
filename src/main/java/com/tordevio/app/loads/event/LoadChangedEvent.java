package com.tordevio.app.loads.event;

import com.tordevio.sdk.loads.Load;

/**
 * Event carrying a load after a local change was applied to it; the load may be null.
 */
public class LoadChangedEvent {

    protected Load mLoad;

    public LoadChangedEvent(Load load) {
        mLoad = load;
    }

    public Load getLoad() {
        return mLoad;
    }
}
