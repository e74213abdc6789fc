package com.tordevio.sdk.scanning.internal.task;

/**
 * One step of a document upload that talks to the backend. perform starts it and reports to the
 * listener when it is done or has failed.
 */
public abstract class BackendTask {

    /**
     * Results come back only through the listener. This method itself returns nothing.
     */
    public abstract void perform(BackendTaskEventListener listener);
}
