// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// A route through the plan's waypoints as straight segments, driven at one steady speed.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Route {
    /** Sub-leg index that stands for the whole route. */
    public static final int WHOLE_ROUTE = 0x0FFFFFFF;

    /** The steady speed of a straight-segment route: 80 km/h, in metres per second. */
    static final double SPEED_METERS_PER_SECOND = 80000d / 3600d;

    public enum TrafficPenaltyMode {
        OPTIMAL
    }

    public static class RouteElements {
        private final List<RouteElement> mElements;

        RouteElements(List<RouteElement> elements) {
            mElements = elements;
        }

        public List<RouteElement> getElements() {
            return mElements;
        }
    }

    private final RoutePlan mRoutePlan;
    private final List<GeoCoordinate> mPoints = new ArrayList<>();
    private final List<Integer> mLegLengths = new ArrayList<>();
    private final List<Maneuver> mManeuvers = new ArrayList<>();

    Route(RoutePlan plan) {
        mRoutePlan = plan;
        for (int i = 0; i < plan.getWaypointCount(); i++) {
            mPoints.add(plan.getWaypoint(i).getOriginalPosition());
        }
        for (int i = 0; i + 1 < mPoints.size(); i++) {
            mLegLengths.add((int) Math.round(mPoints.get(i).distanceTo(mPoints.get(i + 1))));
        }
        long time = plan.getRouteOptions().getTime().getTime();
        for (int i = 0; i < mPoints.size(); i++) {
            boolean last = i == mPoints.size() - 1;
            Maneuver.Action action = i == 0 ? Maneuver.Action.DEPART : last ? Maneuver.Action.END : Maneuver.Action.STOPOVER;
            Maneuver.Icon icon = i == 0 ? Maneuver.Icon.START : last ? Maneuver.Icon.END : Maneuver.Icon.STOPOVER;
            int fromPrevious = i == 0 ? 0 : mLegLengths.get(i - 1);
            int toNext = last ? 0 : mLegLengths.get(i);
            mManeuvers.add(new Maneuver(action, icon, mPoints.get(i), last ? null : mPoints.get(i + 1),
                    new Date(time), fromPrevious, toNext));
            time += seconds(toNext) * 1000L;
        }
    }

    private static int seconds(int meters) {
        return (int) Math.round(meters / SPEED_METERS_PER_SECOND);
    }

    public List<Maneuver> getManeuvers() {
        return mManeuvers;
    }

    public Maneuver getFirstManeuver() {
        return mManeuvers.isEmpty() ? null : mManeuvers.get(0);
    }

    public GeoCoordinate getStart() {
        return mPoints.get(0);
    }

    public GeoCoordinate getDestination() {
        return mPoints.get(mPoints.size() - 1);
    }

    /** Metres. */
    public int getLength() {
        int length = 0;
        for (int leg : mLegLengths) {
            length += leg;
        }
        return length;
    }

    public GeoBoundingBox getBoundingBox() {
        return GeoBoundingBox.around(mPoints);
    }

    public RoutePlan getRoutePlan() {
        return mRoutePlan;
    }

    /**
     * Only the waypoints themselves, joined by straight lines, where the HERE SDK returns the full
     * road polyline.
     */
    public List<GeoCoordinate> getRouteGeometry() {
        return new ArrayList<>(mPoints);
    }

    public RouteElements getRouteElements() {
        List<RouteElement> elements = new ArrayList<>();
        for (Maneuver maneuver : mManeuvers) {
            elements.addAll(maneuver.getRouteElements());
        }
        return new RouteElements(elements);
    }

    /** Travel time of one leg (between waypoint subLeg and the next), or of WHOLE_ROUTE. */
    public RouteTta getTtaExcludingTraffic(int subLeg) {
        // Time comes from straight-line distance at the fixed speed, e.g. a 1000 m leg gives
        // round(1000 / 22.22) = 45 s, where the HERE SDK uses road data.
        return new RouteTta(seconds(subLeg == WHOLE_ROUTE ? getLength() : mLegLengths.get(subLeg)));
    }

    /** There is no traffic: the same as without it. */
    public RouteTta getTtaIncludingTraffic(int subLeg) {
        return getTtaExcludingTraffic(subLeg);
    }
}
