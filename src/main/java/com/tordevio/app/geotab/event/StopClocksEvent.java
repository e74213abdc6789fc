package com.tordevio.app.geotab.event;

/**
 * Event asking the HOS portal screen to close.
 */
public class StopClocksEvent {
}
