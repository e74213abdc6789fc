package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Stop;

/**
 * Data of a "move_location" load change: the stop, as the server last sent it, and the new
 * location the driver set for it.
 */
public class MoveLocationCommand {

    protected Coordinate newLocation;
    protected Stop stop;

    public MoveLocationCommand() {
    }

    public Coordinate getNewLocation() {
        return newLocation;
    }

    public void setNewLocation(Coordinate newLocation) {
        this.newLocation = newLocation;
    }

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }
}
