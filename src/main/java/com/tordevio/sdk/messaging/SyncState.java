package com.tordevio.sdk.messaging;

/**
 * Outcome of the last messaging sync as a screen saw it; NONE until one has ended.
 */
public enum SyncState {
    /**
     * NONE means no sync has ended yet, not that one failed.
     */
    SUCCESS, FAILURE, NONE
}
