package com.tordevio.app.loads.event;

import com.tordevio.app.routing.DifficultManeuver;

/**
 * Event carrying the difficult maneuver the driver tapped in a stop's maneuver list.
 */
public class DifficultManeuverSelectedEvent {

    protected DifficultManeuver mManeuver;

    public DifficultManeuverSelectedEvent(DifficultManeuver maneuver) {
        mManeuver = maneuver;
    }

    public DifficultManeuver getManeuver() {
        return mManeuver;
    }
}
