package com.tordevio.app.loads.event;

/**
 * Event carrying a stop's number and whether its weather panel is now shown.
 */
public class WeatherStateChangeEvent {

    protected Long mStopNumber;
    protected boolean mIsShown;

    public WeatherStateChangeEvent(Long stopNumber, boolean isShown) {
        mStopNumber = stopNumber;
        mIsShown = isShown;
    }

    public Long stopNumber() {
        return mStopNumber;
    }

    public boolean isShown() {
        return mIsShown;
    }
}
