package com.tordevio.app.loads.event;

/**
 * Event carrying the number of the stop the driver selected, and whether it was picked by the
 * driver.
 */
public class StopSelectedEvent {

    protected Long mStopNumber;
    protected boolean mIsUserSelected;

    public StopSelectedEvent(Long stopNumber, boolean isUserSelected) {
        mStopNumber = stopNumber;
        mIsUserSelected = isUserSelected;
    }

    public Long getStopNumber() {
        return mStopNumber;
    }

    public boolean isUserSelected() {
        return mIsUserSelected;
    }
}
