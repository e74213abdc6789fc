package com.tordevio.sdk.auth.event;

import com.android.volley.VolleyError;

/**
 * Event carrying a failed document-service verify's Volley error and whether it was rejected.
 */
public class DriveAxleVerifyFailedEvent {

    protected VolleyError mVolleyError;
    protected boolean mIsBadLogin;

    /**
     * isBadLogin separates a session the service rejected from a verify that failed some other
     * way.
     */
    public DriveAxleVerifyFailedEvent(VolleyError volleyError, boolean isBadLogin) {
        mVolleyError = volleyError;
        mIsBadLogin = isBadLogin;
    }

    public boolean isBadLogin() {
        return mIsBadLogin;
    }
}
