package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Event carrying the session of a successful login.
 */
public class LoginSucceededEvent {

    protected Authentication mAuthentication;

    /**
     * The session is stored as passed; this constructor does not reject null.
     */
    public LoginSucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
