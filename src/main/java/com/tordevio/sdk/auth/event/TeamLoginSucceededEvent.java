package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Event carrying the session after a team driver signed in beside the current one.
 */
public class TeamLoginSucceededEvent {

    protected Authentication mAuthentication;

    public TeamLoginSucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    /**
     * Returns the session as passed in, unchanged; nothing here checks it for null.
     */
    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
