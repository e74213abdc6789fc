package com.tordevio.sdk.scanning.event;

/**
 * Event posted when sharing a sent document failed.
 */
public class DocumentResendFailedEvent {
}
