package com.tordevio.app.geotab.event;

/**
 * Event asking the HOS portal for the active driver.
 */
public class RequestDriverEvent {
}
