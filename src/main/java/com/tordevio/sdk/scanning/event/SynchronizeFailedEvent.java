package com.tordevio.sdk.scanning.event;

import com.android.volley.VolleyError;

/**
 * Event carrying the Volley error of a failed document or rescan request sync.
 */
public class SynchronizeFailedEvent {

    protected VolleyError mVolleyError;

    public SynchronizeFailedEvent(VolleyError volleyError) {
        mVolleyError = volleyError;
    }

    /**
     * The error's network response may be null when no reply arrived.
     */
    public VolleyError getVolleyError() {
        return mVolleyError;
    }
}
