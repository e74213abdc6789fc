/*
 * Carries the details of a failed login: the Volley error behind it, whether the failure counts as
 * a bad login, and a message, all fixed at construction.
 */
package com.tordevio.sdk.auth.event;

import com.android.volley.VolleyError;

public class LoginFailedEvent {

    protected VolleyError mVolleyError;
    protected boolean mIsBadLogin;
    protected String mMessage;

    public LoginFailedEvent(VolleyError volleyError, boolean isBadLogin, String message) {
        mVolleyError = volleyError;
        mIsBadLogin = isBadLogin;
        mMessage = message;
    }

    public VolleyError getVolleyError() {
        return mVolleyError;
    }

    public boolean isBadLogin() {
        return mIsBadLogin;
    }

    public String getMessage() {
        return mMessage;
    }
}
