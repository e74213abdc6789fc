// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// One turn point of a straight-segment route: the departure, each stopover and the end.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.RoadElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Maneuver {
    public enum Action {
        UNDEFINED, DEPART, END, ENTER_HIGHWAY, ENTER_HIGHWAY_FROM_LEFT, ENTER_HIGHWAY_FROM_RIGHT,
        CONTINUE_HIGHWAY, CHANGE_HIGHWAY, LEAVE_HIGHWAY, COUNT, GO_GROUND_FERRY, STOPOVER,
        NEW_IDENTIFIER, ROUNDABOUT, UTURN, KEEP_LEFT, KEEP_RIGHT, BOAT_FERRY, ENTER_CAR_TRAIN,
        LEAVE_CAR_TRAIN, TRANSPORT, GO_BOAT_FERRY, CHANGE_GROUND_FERRY, CHANGE_BOAT_FERRY
    }

    public enum Icon {
        START, STOPOVER, END
    }

    public enum Turn {
        UNDEFINED
    }

    public enum TrafficDirection {
        RIGHT
    }

    private final Action mAction;
    private final Icon mIcon;
    private final GeoCoordinate mCoordinate;
    private final GeoCoordinate mNext;
    private final Date mStartTime;
    private final int mDistanceFromPrevious;
    private final int mDistanceToNext;

    /** next is the following maneuver's point, or null at the end. */
    Maneuver(Action action, Icon icon, GeoCoordinate coordinate, GeoCoordinate next, Date startTime,
             int distanceFromPrevious, int distanceToNext) {
        mAction = action;
        mIcon = icon;
        mCoordinate = coordinate;
        mNext = next;
        mStartTime = startTime;
        mDistanceFromPrevious = distanceFromPrevious;
        mDistanceToNext = distanceToNext;
    }

    public Action getAction() { return mAction; }
    public Icon getIcon() { return mIcon; }
    /**
     * Road names and numbers are always empty strings here, and getTurn and getTrafficDirection
     * give fixed values, unlike the HERE SDK, which reads them from map data.
     */
    public String getRoadName() { return ""; }
    public String getRoadNumber() { return ""; }
    public String getNextRoadName() { return ""; }
    public String getNextRoadNumber() { return ""; }
    public Turn getTurn() { return Turn.UNDEFINED; }
    public TrafficDirection getTrafficDirection() { return TrafficDirection.RIGHT; }
    public GeoCoordinate getCoordinate() { return mCoordinate; }
    public Date getStartTime() { return mStartTime; }
    public int getDistanceFromPreviousManeuver() { return mDistanceFromPrevious; }
    public int getDistanceToNextManeuver() { return mDistanceToNext; }
    public Signpost getSignpost() { return null; }
    public Image getNextRoadImage() { return null; }

    /** Heading of the segment that starts here, degrees clockwise from north (0 at the end). */
    public int getAngle() {
        if (mNext == null) {
            return 0;
        }
        double lat1 = Math.toRadians(mCoordinate.getLatitude());
        double lat2 = Math.toRadians(mNext.getLatitude());
        double dLon = Math.toRadians(mNext.getLongitude() - mCoordinate.getLongitude());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /**
     * Gives only this point and the next one, a straight line, where the HERE SDK gives the road
     * geometry of the maneuver.
     */
    public List<GeoCoordinate> getManeuverGeometry() {
        List<GeoCoordinate> geometry = new ArrayList<>();
        geometry.add(mCoordinate);
        if (mNext != null) {
            geometry.add(mNext);
        }
        return geometry;
    }

    public List<RoadElement> getRoadElements() {
        return mNext == null ? Collections.<RoadElement>emptyList()
                : Collections.singletonList(new RoadElement(mDistanceToNext));
    }

    public List<RouteElement> getRouteElements() {
        List<RouteElement> elements = new ArrayList<>();
        for (RoadElement road : getRoadElements()) {
            elements.add(new RouteElement(road));
        }
        return elements;
    }
}
