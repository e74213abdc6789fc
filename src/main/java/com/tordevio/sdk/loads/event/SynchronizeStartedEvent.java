package com.tordevio.sdk.loads.event;

/**
 * Event posted when a sync request (loads, payroll or todos) is sent.
 */
public class SynchronizeStartedEvent {
}
