package com.tordevio.sdk.scanning.event;

/**
 * Event posted when a document or rescan request sync with the server starts.
 */
public class SynchronizeStartedEvent {
}
