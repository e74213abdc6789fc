package com.tordevio.app.navigation.event;

/**
 * Event posted to stop the navigation foreground service (guidance ended, or the driver logged out).
 */
public class StopServiceEvent {
}
