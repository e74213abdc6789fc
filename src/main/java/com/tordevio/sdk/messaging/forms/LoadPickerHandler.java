package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.loads.Load;

import java.util.List;

/**
 * Receives the loads a load picker offers.
 */
public interface LoadPickerHandler {
    /**
     * Receives the full list of loads the picker should offer.
     */
    void setLoads(List<Load> loads);
}
