package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Event carrying the session refreshed by a successful verify.
 */
public class VerifySucceededEvent {

    protected Authentication mAuthentication;

    /**
     * Stores the refreshed session as passed; null is not rejected here.
     */
    public VerifySucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
