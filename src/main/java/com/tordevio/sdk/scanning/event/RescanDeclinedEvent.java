package com.tordevio.sdk.scanning.event;

/**
 * Event carrying the id of a rescan request that was declined.
 */
public class RescanDeclinedEvent {

    protected String mId;

    /**
     * The id is that of the rescan request that was declined.
     */
    public RescanDeclinedEvent(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
