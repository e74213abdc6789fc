package com.tordevio.sdk.scanning.event;

/**
 * Event posted when the server has hidden a sent document.
 */
public class DocumentDeletedEvent {
}
