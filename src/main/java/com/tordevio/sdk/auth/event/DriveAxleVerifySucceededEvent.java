package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

/**
 * Event carrying the session after the document service verified (null when no session exists).
 */
public class DriveAxleVerifySucceededEvent {

    protected Authentication mAuthentication;

    public DriveAxleVerifySucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    /**
     * Check for null before reading fields from the returned session.
     */
    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
