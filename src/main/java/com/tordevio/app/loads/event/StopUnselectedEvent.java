package com.tordevio.app.loads.event;

/**
 * Event carrying the number of the stop the driver unselected.
 */
public class StopUnselectedEvent {

    protected Long mStopNumber;

    public StopUnselectedEvent(Long stopNumber) {
        mStopNumber = stopNumber;
    }

    public Long getStopNumber() {
        return mStopNumber;
    }
}
