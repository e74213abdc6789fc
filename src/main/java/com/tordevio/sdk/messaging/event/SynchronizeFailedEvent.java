package com.tordevio.sdk.messaging.event;

/**
 * Posted when a messaging sync failed.
 */
public class SynchronizeFailedEvent {
}
