package com.tordevio.sdk.messaging.event;

/**
 * Posted when a messaging sync has ended, whatever its outcome.
 */
public class SynchronizeEndedEvent {
}
