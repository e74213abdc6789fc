package com.tordevio.app.inmotion;

/**
 * Decides whether the app is locked while the vehicle moves, and holds the driver status manager
 * and the last hours-of-service info it reported.
 */
public interface InMotionDetector {

    /**
     * The speed is in metres per second; for example, 5 m/s is 18 km/h.
     */
    void begin(float speedThresholdMeterPerSecond);

    void suspend();

    void reset();

    void notifyStateChange(InMotionState state);

    DriverStatusManager getDriverStatusManager();

    HOSInfo getHOS();

    void setHOS(HOSInfo hos);
}
