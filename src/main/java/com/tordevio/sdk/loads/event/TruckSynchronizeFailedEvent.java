package com.tordevio.sdk.loads.event;

/**
 * Event posted when the truck request fails.
 */
public class TruckSynchronizeFailedEvent {
}
