package com.tordevio.sdk.scanning.event;

/**
 * Event carrying the id of a rescan request that was completed.
 */
public class RescanCompletedEvent {

    protected String mId;

    /**
     * The id is that of the rescan request that was completed.
     */
    public RescanCompletedEvent(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
