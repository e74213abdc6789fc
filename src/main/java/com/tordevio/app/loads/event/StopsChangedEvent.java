package com.tordevio.app.loads.event;

/**
 * Event posted when the stops of the shown load were rebuilt.
 */
public class StopsChangedEvent {
}
