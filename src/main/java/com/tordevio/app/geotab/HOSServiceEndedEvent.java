package com.tordevio.app.geotab;

/**
 * Event posted when the floating HOS clock service stops.
 */
public class HOSServiceEndedEvent {
}
