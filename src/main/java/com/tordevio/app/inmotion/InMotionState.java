package com.tordevio.app.inmotion;

/**
 * Lock states of the in-motion detector. UNLOCKED stays first (ordinal 0); names are stored as
 * consent levels and ordinals passed to the lock dialog.
 */
public enum InMotionState {
    /**
     * Renaming a constant breaks stored consent levels, and reordering shifts the ordinals the
     * lock dialog receives.
     */
    UNLOCKED,
    LOCKED,
    LOCKED_STATUS_UNKNOWN,
    LOCKED_ALL_UNKNOWN,
    LOCKED_GPS_OFF,
    LOCKED_GPS_UNKNOWN,
    LOCKED_MOCK_LOCATIONS,
    LOCKED_GPS_DENIED
}
