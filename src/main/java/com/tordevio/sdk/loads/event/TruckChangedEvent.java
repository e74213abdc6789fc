package com.tordevio.sdk.loads.event;

/**
 * Event posted when the stored truck has changed.
 */
public class TruckChangedEvent {
}
