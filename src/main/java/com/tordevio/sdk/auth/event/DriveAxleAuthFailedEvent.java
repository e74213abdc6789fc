package com.tordevio.sdk.auth.event;

import com.android.volley.VolleyError;

/**
 * Event carrying a failed document-service sign-in's Volley error and whether it was rejected.
 */
public class DriveAxleAuthFailedEvent {

    protected VolleyError mVolleyError;
    protected boolean mIsBadLogin;

    /**
     * isBadLogin separates a sign-in the server rejected from one that failed for other reasons.
     */
    public DriveAxleAuthFailedEvent(VolleyError volleyError, boolean isBadLogin) {
        mVolleyError = volleyError;
        mIsBadLogin = isBadLogin;
    }

    public boolean isBadLogin() {
        return mIsBadLogin;
    }
}
