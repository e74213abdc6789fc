package com.tordevio.sdk.scanning.internal.task;

import org.json.JSONObject;

/**
 * Receives the progress of a BackendTask. shouldInterruptAll on an error tells the caller to stop
 * the rest of the upload too.
 */
public interface BackendTaskEventListener {

    void onBegin(BackendTask task);

    void onUpdate(BackendTask task, int percent);

    /**
     * When shouldInterruptAll is false, only this task failed, and the caller is not told to stop
     * the rest.
     */
    void onError(BackendTask task, String message, boolean shouldInterruptAll);

    void onComplete(BackendTask task, JSONObject data);
}
