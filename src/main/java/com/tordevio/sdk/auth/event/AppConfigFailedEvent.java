package com.tordevio.sdk.auth.event;

/**
 * Event posted when the login-screen configuration could not be loaded.
 */
public class AppConfigFailedEvent {
}
