package com.tordevio.app.geotab.event;

/**
 * Event posted when the HOS portal says the driver must act in it.
 */
public class DriverActionEvent {
}
