package com.tordevio.app.geotab.event;

/**
 * Event carrying whether the HOS portal allows adding another driver, so that the option is
 * shown.
 */
public class DriverCountEvent {

    protected boolean mShow;

    /**
     * true means the option to add another driver should be offered.
     */
    public DriverCountEvent(boolean show) {
        mShow = show;
    }

    public boolean getShow() {
        return mShow;
    }
}
