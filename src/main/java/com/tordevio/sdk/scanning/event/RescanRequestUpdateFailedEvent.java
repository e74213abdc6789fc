package com.tordevio.sdk.scanning.event;

/**
 * Event posted when declining a rescan request on the server failed.
 */
public class RescanRequestUpdateFailedEvent {
}
