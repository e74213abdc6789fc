package com.tordevio.sdk.messaging.forms;

import android.location.Location;

/**
 * Supplies the last location fix for location fields, or null when there is none.
 */
public interface LocationCallback {
    /**
     * Callers must handle null, returned when no fix is known.
     */
    Location getLocation();
}
