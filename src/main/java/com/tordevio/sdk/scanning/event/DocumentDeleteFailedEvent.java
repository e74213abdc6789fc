package com.tordevio.sdk.scanning.event;

/**
 * Event posted when hiding a sent document failed.
 */
public class DocumentDeleteFailedEvent {
}
