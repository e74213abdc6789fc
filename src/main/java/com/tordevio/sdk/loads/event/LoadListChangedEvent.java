package com.tordevio.sdk.loads.event;

/**
 * Event posted when the stored load list has changed.
 */
public class LoadListChangedEvent {
}
