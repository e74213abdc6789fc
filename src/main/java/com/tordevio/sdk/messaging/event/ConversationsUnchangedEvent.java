package com.tordevio.sdk.messaging.event;

/**
 * Posted after a sync that changed no conversation.
 */
public class ConversationsUnchangedEvent {
}
