/*
 * Orders stops by ascending stop number; a null number throws NullPointerException.
 */
package com.tordevio.sdk.loads;

import java.util.Comparator;

public class StopComparator implements Comparator<Stop> {
    @Override
    public int compare(Stop stopA, Stop stopB) {
        return stopA.getStopNumber().compareTo(stopB.getStopNumber());
    }
}
