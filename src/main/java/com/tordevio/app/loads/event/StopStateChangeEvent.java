package com.tordevio.app.loads.event;

/**
 * Event carrying a stop's number and whether its details panel is now expanded.
 */
public class StopStateChangeEvent {

    protected Long mStopNumber;
    protected boolean mIsExpanded;

    public StopStateChangeEvent(Long stopNumber, boolean isExpanded) {
        mStopNumber = stopNumber;
        mIsExpanded = isExpanded;
    }

    public Long stopNumber() {
        return mStopNumber;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }
}
