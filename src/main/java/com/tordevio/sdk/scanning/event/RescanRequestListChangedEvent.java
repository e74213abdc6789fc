package com.tordevio.sdk.scanning.event;

import com.tordevio.sdk.scanning.RescanRequest;

import java.util.List;

/**
 * Event carrying the rescan requests just read from the server (null if they could not be read).
 */
public class RescanRequestListChangedEvent {

    protected List<RescanRequest> mRescanRequests;

    public RescanRequestListChangedEvent(List<RescanRequest> rescanRequests) {
        mRescanRequests = rescanRequests;
    }

    /**
     * Null means the read failed; an empty list means the server has no requests.
     */
    public List<RescanRequest> getRescanRequests() {
        return mRescanRequests;
    }
}
