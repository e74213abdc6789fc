package com.tordevio.sdk.auth.event;

/**
 * Event posted when a login request is sent.
 */
public class LoginStartedEvent {
}
