package com.tordevio.sdk.messaging.forms;

/**
 * Supplies the loads for a load picker field.
 */
public interface LoadPickerCallbacks {
    /**
     * Returns nothing; implementations deliver the loads through handler.setLoads instead.
     */
    void requestLoads(LoadPickerHandler handler);
}
