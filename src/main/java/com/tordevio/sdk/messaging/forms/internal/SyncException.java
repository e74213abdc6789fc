package com.tordevio.sdk.messaging.forms.internal;

/**
 * Thrown when synced data cannot be linked up, e.g. a transaction names a missing conversation.
 */
public class SyncException extends RuntimeException {
    /**
     * Unchecked, so sync code can throw it without declaring it anywhere.
     */
    public SyncException(String message) {
        super(message);
    }
}
