package com.tordevio.app;

/**
 * Event posted when the device gets a network connection back.
 */
public class NetworkAquiredEvent {
}
