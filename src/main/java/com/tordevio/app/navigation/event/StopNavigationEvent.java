package com.tordevio.app.navigation.event;

/**
 * Event posted on logout so that a running navigation screen stops guidance and closes.
 */
public class StopNavigationEvent {
}
