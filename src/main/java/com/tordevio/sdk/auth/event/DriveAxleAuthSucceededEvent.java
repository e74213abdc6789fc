package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Event carrying the session after the document service signed in (null when no session exists).
 */
public class DriveAxleAuthSucceededEvent {

    protected Authentication mAuthentication;

    public DriveAxleAuthSucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    /**
     * Listeners must check for null before reading the session from this event.
     */
    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
