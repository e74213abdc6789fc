package com.tordevio.sdk.loads.event;

/**
 * Event posted when a sync request fails.
 */
public class SynchronizeFailedEvent {
}
