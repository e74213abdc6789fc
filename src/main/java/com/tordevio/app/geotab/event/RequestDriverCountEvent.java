package com.tordevio.app.geotab.event;

/**
 * Event asking the HOS portal whether another driver may be added.
 */
public class RequestDriverCountEvent {
}
