package com.tordevio.sdk.loads.event;

/**
 * Event posted when a load the server no longer sends is removed from the database.
 */
public class LoadDeletedEvent {

    /**
     * Number of the load whose row was deleted.
     */
    protected String mLoadNumber;

    public LoadDeletedEvent(String loadNumber) {
        mLoadNumber = loadNumber;
    }

    public String getLoadNumber() {
        return mLoadNumber;
    }
}
