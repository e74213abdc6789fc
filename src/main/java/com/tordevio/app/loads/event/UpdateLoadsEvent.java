package com.tordevio.app.loads.event;

/**
 * Event posted when a push message says the loads changed on the server.
 */
public class UpdateLoadsEvent {
}
