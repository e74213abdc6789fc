package com.tordevio.app.geotab.event;

/**
 * Event asking the HOS portal for the driver's current clocks.
 */
public class RequestClocksEvent {
}
