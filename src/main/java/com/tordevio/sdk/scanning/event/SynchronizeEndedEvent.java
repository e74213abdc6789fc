package com.tordevio.sdk.scanning.event;

/**
 * Event posted when a document or rescan request sync with the server ends, whether it worked or not.
 */
public class SynchronizeEndedEvent {
}
