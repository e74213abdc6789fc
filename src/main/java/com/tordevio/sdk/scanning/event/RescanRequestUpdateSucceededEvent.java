package com.tordevio.sdk.scanning.event;

/**
 * Event posted when the server accepted a declined rescan request.
 */
public class RescanRequestUpdateSucceededEvent {
}
