package com.tordevio.app.geotab.event;

/**
 * Event carrying the driver the HOS portal reports as active.
 */
public class ActiveDriverEvent {

    protected String mDriver;

    /**
     * From WebAppInterface the driver name is never null; JSON nulls are filtered before posting.
     */
    public ActiveDriverEvent(String driver) {
        mDriver = driver;
    }

    public String getDriver() {
        return mDriver;
    }
}
