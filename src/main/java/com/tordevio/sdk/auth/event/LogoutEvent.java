/*
 * Signals a logout, with an optional message that the no-argument constructor leaves null.
 */
package com.tordevio.sdk.auth.event;

public class LogoutEvent {

    protected String mMessage;

    public LogoutEvent() {}

    public LogoutEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
