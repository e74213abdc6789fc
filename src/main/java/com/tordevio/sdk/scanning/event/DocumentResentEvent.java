package com.tordevio.sdk.scanning.event;

/**
 * Event posted when the server has shared a sent document again.
 */
public class DocumentResentEvent {
}
