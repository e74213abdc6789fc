package com.tordevio.sdk.messaging.event;

/**
 * Posted when a messaging sync succeeded.
 */
public class SynchronizeSucceededEvent {
}
