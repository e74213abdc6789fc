package com.tordevio.sdk.messaging.event;

/**
 * Posted when the form's visibility script has been applied.
 */
public class FormVisibilityComputedEvent {
}
