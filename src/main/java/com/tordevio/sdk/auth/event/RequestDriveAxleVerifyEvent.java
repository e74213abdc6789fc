package com.tordevio.sdk.auth.event;

/**
 * Event asking for the document-service session to be verified.
 */
public class RequestDriveAxleVerifyEvent {
}
