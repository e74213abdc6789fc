package com.tordevio.sdk.auth.event;

import com.android.volley.VolleyError;

/**
 * Event carrying a failed verify's Volley error and whether the session was rejected.
 */
public class VerifyFailedEvent {

    protected VolleyError mVolleyError;
    protected boolean mIsBadLogin;

    public VerifyFailedEvent(VolleyError volleyError, boolean isBadLogin) {
        mVolleyError = volleyError;
        mIsBadLogin = isBadLogin;
    }

    /**
     * False means the verify failed some other way than the session being rejected.
     */
    public boolean isBadLogin() {
        return mIsBadLogin;
    }
}
