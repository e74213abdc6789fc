package com.tordevio.sdk.auth.event;

/**
 * Event asking for the session to be verified with the server.
 */
public class RequestVerifyEvent {
}
