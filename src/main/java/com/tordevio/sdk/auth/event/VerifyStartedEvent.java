package com.tordevio.sdk.auth.event;

/**
 * Event posted when a verify request is sent.
 */
public class VerifyStartedEvent {
}
