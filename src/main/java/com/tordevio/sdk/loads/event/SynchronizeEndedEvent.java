package com.tordevio.sdk.loads.event;

/**
 * Event posted when a sync response has been parsed and stored.
 */
public class SynchronizeEndedEvent {
}
