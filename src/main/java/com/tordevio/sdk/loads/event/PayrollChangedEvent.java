package com.tordevio.sdk.loads.event;

/**
 * Event posted when the stored paychecks have changed.
 */
public class PayrollChangedEvent {
}
