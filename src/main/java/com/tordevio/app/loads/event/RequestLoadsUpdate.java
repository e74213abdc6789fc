package com.tordevio.app.loads.event;

/**
 * Event asking for the load list to be synchronized with the server.
 */
public class RequestLoadsUpdate {
}
