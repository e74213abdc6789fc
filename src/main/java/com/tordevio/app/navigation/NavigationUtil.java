/*
 * Turns HERE routing and search objects into display text, the app's Stop and Coordinate models,
 * and map tile keys. Formatting helpers convert meters, meters per second and seconds into
 * imperial UI strings. Maneuver helpers pick road and exit text, icon resources and road-shield
 * bitmaps, and the road-name paths end in splitRoadNames. The current-road lookup falls back to
 * getRoadNameForAction. Conversion helpers map HERE Location, PlaceLink and GeoCoordinate to and
 * from Stop and Coordinate, and findTiles buckets route geometry through getTile. Every member is
 * static and no state is shared between calls.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Stop;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.Signpost;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.PlaceLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class NavigationUtil {
    private static final String LOG_TAG = NavigationUtil.class.getName();
    /**
     * Float factor used by the long overload of formatDistance; the double overload uses its own
     * longer literal, so the two can round slightly differently right at a threshold.
     */
    private static final float METERS_TO_MILES = 0.000621371f;
    private static final float MILES_TO_FEET = 5280;
    public static final float FT_TO_METERS = 0.3048f;
    public static final float MS_TO_MPH = 2.23694f;
    public static final float POUNDS_TO_METRIC_TONS = 0.000453592f;

    private final static int DESTINATION_FLAG_ICON_ID = 43;
    /**
     * Equatorial radius in kilometers, the same value offsetLongitude keeps in a local.
     */
    private static final float EARTH_RADIUS = 6378.137f;

    /**
     * @param meters the distance in meters
     * @return a formatted distance string to display
     */
    public static String formatDistance(final long meters) {
        // Feet are shown below 0.15 mi (about 241 m), one decimal of miles below 10 mi (about 16
        // km), and whole miles above that; 100 m gives 0.0621 mi, which becomes 328 ft.
        double distanceMiles = meters * METERS_TO_MILES;

        StringBuilder sb = new StringBuilder();

        if (distanceMiles < .15) {
            sb.append(String.valueOf(Math.round(distanceMiles * MILES_TO_FEET)));
            sb.append(" ft");
        } else if (distanceMiles < 10) {
            // For example 1000 m is 0.621 mi and prints as "0.6 mi", while 20000 m is 12.43 mi and
            // rounds to "12 mi"; String.format uses the default locale, so the decimal separator
            // follows it.
            sb.append(String.format("%.1f", distanceMiles));
            sb.append(" mi");
        } else {
            sb.append(String.valueOf(Math.round(distanceMiles)));
            sb.append(" mi");
        }

        return sb.toString();
    }

    /**
     * @param meters the distance in meters
     * @return a formatted distance string to display
     */
    public static String formatDistance(final double meters) {
        // Same thresholds as the long overload, with a higher-precision miles factor.
        double distanceMiles = meters * 0.0006213709712028503;

        StringBuilder sb = new StringBuilder();

        if (distanceMiles < .15) {
            sb.append(String.valueOf(Math.round(distanceMiles * MILES_TO_FEET)));
            sb.append(" ft");
        } else if (distanceMiles < 10) {
            sb.append(String.format("%.1f", distanceMiles));
            sb.append(" mi");
        } else {
            sb.append(String.valueOf(Math.round(distanceMiles)));
            sb.append(" mi");
        }

        return sb.toString();
    }

    // Shifts the longitude east by the given distance in meters at the coordinate's latitude
    public static double offsetLongitude(GeoCoordinate location, double distanceMeters) {
        double earthRadius = 6378.137;
        // Meters become kilometers to match the kilometer earth radius; dividing by cos(latitude)
        // widens the shift toward the poles, so 1000 m at latitude 60 gives 1 / 6378.137 / 0.5
        // rad, about 0.018 degrees.
        double radius = distanceMeters * 0.001;

        return location.getLongitude() + (radius / earthRadius / Math.cos(location.getLatitude() * Math.PI / 180)) * 180 / Math.PI;
    }

    /**
     * @param speed The speed in meters per second
     * @return The formatted speed in miles per hour.
     */
    public static String formatSpeed(final float speed) {
        // Rounds to whole miles per hour, so 10 m/s gives 22.37 and prints "22".
        return "" + (Math.round(speed * MS_TO_MPH));
    }

    /**
     * @param speed The speed in meters per second
     * @return The formatted speed in miles per hour.
     */
    public static String formatSpeedLimit(final float speed) {
        return "" + (Math.round(speed * MS_TO_MPH));
    }

    public static String formatDuration(final long duration) {
        // duration is in seconds; minutes are truncated here, so 3700 s gives 61 min and then "1
        // hr, 1 min".
        long durationInMin = duration / 60;

        // Strictly more than 60 minutes is needed for the hour form, so 3600 s stays "60 min".
        if (durationInMin > 60) {
            long hours = durationInMin / 60;
            long minutes = durationInMin % 60;
            if (hours == 1) {
                return hours + " hr, " + minutes + " min";
            } else {
                return hours + " hrs, " + minutes + " min";
            }
        } else {
            // This branch rounds instead of truncating, so 90 s becomes "2 min".
            return Math.round((float) duration / 60f) + " min";
        }
    }

    /**
     * Builds "address, city, state", with a newline before the city when addNewLines is set;
     * postal code and then country are used only when none of the first three gave any text, so a
     * stop with only a postal code yields just that code.
     */
    public static String createTitle(Stop stop, boolean addNewLines) {
        StringBuilder sb = new StringBuilder();

        if (stop.getAddress() != null) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(stop.getAddress());
        }
        if (stop.getCity() != null) {
            if (sb.length() > 0 && addNewLines) {
                sb.append("\n");
            } else if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(stop.getCity());
        }
        if (stop.getState() != null) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(stop.getState());
        }
        if (sb.length() == 0 && stop.getPostalCode() != null) {
            sb.append(stop.getPostalCode());
        }
        if (sb.length() == 0 && stop.getCountry() != null) {
            sb.append(stop.getCountry());
        }

        return sb.toString();
    }

    /**
     * Keeps the text before the first slash, so "A-1/B-2" gives "A-1"; strings without a slash
     * come back unchanged, and callers pass only non-empty values.
     */
    public static String splitRoadNames(final String roads) {
        if (roads.contains("/")) {
            String[] roadList = roads.split("/");

            return roadList[0];
        } else {
            return roads;
        }
    }

    /**
     * Prefers signpost text when the maneuver has exit directions, joining the exit number as
     * "Exit n", the first label's route name and direction, that label's text, and the exit text,
     * each on its own line; when this yields nothing it falls back to the next road name and then
     * the next road number, both cut by splitRoadNames.
     */
    public static String getNextRoadName(final Maneuver maneuver) {
        StringBuilder sb = new StringBuilder();

        if (maneuver.getSignpost() != null && maneuver.getSignpost().getExitDirections() != null) {
            Signpost signPost = maneuver.getSignpost();

            StringBuilder signpost = new StringBuilder();
            if (signPost.getExitText() != null && signPost.getExitText().length() > 0) {
                signpost.append("Exit text: " + signPost.getExitText());
            }

            if (signPost.getExitNumber() != null && signPost.getExitNumber().length() > 0) {
                signpost.append(" Exit number: " + signPost.getExitNumber());
            }

            if (signPost.getExitDirections() != null) {

                for (Signpost.LocalizedLabel label : signPost.getExitDirections()) {
                    signpost.append(" Label> ");
                    if (label.getRouteName() != null && label.getRouteName().length() > 0) {
                        signpost.append(" n: " + label.getRouteName());
                    }
                    if (label.getRouteDirection() != null && label.getRouteDirection().length() > 0) {
                        signpost.append(" d: " + label.getRouteDirection());
                    }
                    if (label.getText() != null && label.getText().length() > 0) {
                        signpost.append(" t: " + label.getText());
                    }
                }
            }
            if (signPost.getExitIcon() != null) {
                signpost.append(" hasIcon");
            }

            if (signPost.getExitNumber() != null && signPost.getExitNumber().length() > 0) {
                sb.append("Exit " + signPost.getExitNumber());
            }

            // Only the first exit direction label is shown
            for (Signpost.LocalizedLabel label : signPost.getExitDirections()) {
                if (label.getRouteName() != null && label.getRouteName().length() > 0) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(label.getRouteName() + " " + label.getRouteDirection());
                }
                if (label.getText() != null && label.getText().length() > 0) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }

                    sb.append(label.getText());
                }

                break;
            }
            if (signPost.getExitText() != null && signPost.getExitText().length() > 0) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }

                sb.append(signPost.getExitText());
            }
        }

        // Also reached when a signpost exists but all of its fields were empty.
        if (sb.length() == 0) {
            if (maneuver.getNextRoadName() != null && maneuver.getNextRoadName().length() > 0) {
                sb.append(NavigationUtil.splitRoadNames(maneuver.getNextRoadName()));
            } else if (maneuver.getNextRoadNumber() != null && maneuver.getNextRoadNumber().length() > 0) {
                sb.append(NavigationUtil.splitRoadNames(maneuver.getNextRoadNumber()));
            }
        }

        return sb.toString();
    }

    /**
     * Tries the road name, then the road number, and only when both are empty uses the
     * action-based label, which can itself be an empty string.
     */
    public static String getCurrentRoadName(final Resources res, final Maneuver maneuver) {
        String roadName = null;
        if (maneuver.getRoadName() != null && maneuver.getRoadName().length() > 0) {
            roadName = NavigationUtil.splitRoadNames(maneuver.getRoadName());
        } else if (maneuver.getRoadNumber() != null && maneuver.getRoadNumber().length() > 0) {
            roadName = NavigationUtil.splitRoadNames(maneuver.getRoadNumber());
        }

        if (roadName == null) {
            roadName = getRoadNameForAction(res, maneuver);
        }

        return roadName;
    }

    /**
     * Only SVG images are rendered, at twice the scaled size, so a 20 by 20 icon at scale 3
     * becomes 120 by 120; any other image type, or none, hides the view, while a null bitmap
     * leaves the view's visibility as it was.
     */
    public static void showRoadIcon(final Maneuver maneuver, final ImageView roadIcon, final float screenScale) {
        if (maneuver.getNextRoadImage() != null) {
            Image icon = maneuver.getNextRoadImage();

            if (icon != null && icon.getType() != null && icon.getType() == Image.Type.SVG) {
                Bitmap iconBitmap = icon.getBitmap((int) (icon.getWidth() * screenScale * 2f), (int) (icon.getHeight() * screenScale * 2f));
                if (iconBitmap != null) {
                    roadIcon.setVisibility(View.VISIBLE);
                    roadIcon.setImageBitmap(iconBitmap);
                }
            } else {
                roadIcon.setVisibility(View.GONE);
            }
        } else {
            roadIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a ramp label for the highway entry, continue and change actions, an exit label for
     * LEAVE_HIGHWAY, and an empty string for every other action or a null maneuver.
     */
    public static String getRoadNameForAction(final Resources res, final Maneuver maneuver) {
        String roadName = "";
        if (maneuver != null) {
            switch (maneuver.getAction()) {
                case ENTER_HIGHWAY:
                case ENTER_HIGHWAY_FROM_LEFT:
                case ENTER_HIGHWAY_FROM_RIGHT:
                case CONTINUE_HIGHWAY:
                case CHANGE_HIGHWAY:
                    roadName = res.getString(R.string.highway_ramp);

                    break;

                case LEAVE_HIGHWAY:
                    // LEAVE_HIGHWAY has no break of its own and falls into COUNT, whose break ends
                    // the switch with the exit label kept.
                    roadName = res.getString(R.string.highway_exit);

                case COUNT:
                    break;
                case UNDEFINED:
                    break;
                case DEPART:
                    break;
                case GO_GROUND_FERRY:
                    break;
                case STOPOVER:
                    break;
                case NEW_IDENTIFIER:
                    break;
                case ROUNDABOUT:
                    break;
                case END:
                    break;
                case UTURN:
                    break;
                case KEEP_LEFT:
                    break;
                case KEEP_RIGHT:
                    break;
                case BOAT_FERRY:
                    break;
                case ENTER_CAR_TRAIN:
                    break;
                case LEAVE_CAR_TRAIN:
                    break;
                case TRANSPORT:
                    break;
                case GO_BOAT_FERRY:
                    break;
                case CHANGE_GROUND_FERRY:
                    break;
                case CHANGE_BOAT_FERRY:
                    break;
            }
        }

        return roadName;
    }

    /**
     * Concatenates each waypoint's original position as "[lat,lon]" with no separator between
     * entries.
     */
    public static String dumpWaypoints(final RoutePlan routePlan) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < routePlan.getWaypointCount(); i++) {
            sb.append(dumpCoordinate(routePlan.getWaypoint(i).getOriginalPosition()));
        }

        return sb.toString();
    }

    public static String dumpCoordinate(final GeoCoordinate coordinate) {
        StringBuilder sb = new StringBuilder();

        sb.append("[");
        sb.append(coordinate.getLatitude());
        sb.append(",");
        sb.append(coordinate.getLongitude());
        sb.append("]");

        return sb.toString();
    }

    /**
     * Produces a JSON-shaped debug string of maneuvers, start, destination, traffic-aware travel
     * time and length; field values are inserted as they are, without escaping.
     */
    public static String dumpRoute(final Route route) {
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        sb.append("\"manenuvers\": [");

        for (Maneuver maneuver : route.getManeuvers()) {
            sb.append("{");

            sb.append("\"action\": \"" + maneuver.getAction() + "\"");
            sb.append(",");
            sb.append("\"icon\": \"" + maneuver.getIcon() + "\"");
            sb.append(",");
            sb.append("\"roadName\": \"" + maneuver.getRoadName() + "\"");
            sb.append(",");
            sb.append("\"nextRoadName\": \"" + maneuver.getNextRoadName() + "\"");
            sb.append(",");
            sb.append("\"roadNumber\": \"" + maneuver.getRoadNumber() + "\"");
            sb.append(",");
            sb.append("\"turn\": \"" + maneuver.getTurn() + "\"");
            sb.append(",");
            sb.append("\"coordinate\": {");
            sb.append("\"latitude\": " + maneuver.getCoordinate().getLatitude());
            sb.append(",");
            sb.append("\"longitude\": " + maneuver.getCoordinate().getLongitude());
            sb.append("}");

            if (maneuver.getSignpost() != null) {

                sb.append(",");
                sb.append("\"signpost\": {");

                if (maneuver.getSignpost().getExitNumber() != null) {
                    sb.append("\"exitNumber\": \"" + maneuver.getSignpost().getExitNumber() + "\"");
                    sb.append(",");
                }

                if (maneuver.getSignpost().getExitIcon() != null) {
                    sb.append("\"exitIcon\": \"" + maneuver.getSignpost().getExitIcon().getType() + "\"");

                    sb.append(",");
                }

                // exitText is always written last, so the commas left after the optional
                // exitNumber and exitIcon fields are always followed by a field.
                sb.append("\"exitText\": \"" + maneuver.getSignpost().getExitText() + "\"");

                sb.append("}");
            }

            sb.append("}");

            sb.append(",");
        }

        // Removes the comma left after the last maneuver object before the array is closed.
        sb.deleteCharAt(sb.lastIndexOf(","));

        sb.append("],");

        sb.append("\"start\": {");
        sb.append("\"latitude\": " + route.getStart().getLatitude());
        sb.append(",");
        sb.append("\"longitude\": " + route.getStart().getLongitude());
        sb.append("},");

        sb.append("\"destination\": {");
        sb.append("\"latitude\": " + route.getDestination().getLatitude());
        sb.append(",");
        sb.append("\"longitude\": " + route.getDestination().getLongitude());
        sb.append("},");

        int EVERYTHING_INCLUDING_TRAFFIC = 0x0FFFFFFF;
        RouteTta routeTta = route.getTtaIncludingTraffic(EVERYTHING_INCLUDING_TRAFFIC);
        sb.append("\"routeTta\": {");
        sb.append("\"duration\": " + routeTta.getDuration());
        sb.append("},");


        sb.append("\"length\": " + route.getLength());

        sb.append("}");

        return sb.toString();
    }

    /**
     * The address line is house number and street joined by a space and is set even when both are
     * missing, giving an empty string; city, state code, postal code and country code are copied
     * directly, and a missing coordinate leaves the stop's location unset.
     */
    public static Stop createStopFromLocation(Location location) {
        Stop stop = new Stop();

        if (location.getCoordinate() != null) {
            stop.setLocation(new Coordinate(location.getCoordinate().getLatitude(), location.getCoordinate().getLongitude()));
        }

        if (location.getAddress() != null) {
            StringBuilder address = new StringBuilder();
            if (location.getAddress().getHouseNumber() != null) {
                address.append(location.getAddress().getHouseNumber());
            }
            if (location.getAddress().getStreet() != null) {
                if (address.length() > 0) {
                    address.append(" ");
                }

                address.append(location.getAddress().getStreet());
            }

            stop.setAddress(address.toString());
            stop.setCity(location.getAddress().getCity());
            stop.setState(location.getAddress().getStateCode());
            stop.setPostalCode(location.getAddress().getPostalCode());
            stop.setCountry(location.getAddress().getCountryCode());
        }

        return stop;
    }

    public static Stop createStopFromPlaceLink(PlaceLink placeLink) {
        Stop stop = new Stop();

        // Assumes a non-null position; the name puts title and vicinity on separate lines.
        stop.setLocation(new Coordinate(placeLink.getPosition().getLatitude(), placeLink.getPosition().getLongitude()));
        stop.setName(placeLink.getTitle() + "\n" + placeLink.getVicinity());
        return stop;
    }

    public static GeoCoordinate getGeoCoordinate(Stop stop) {
        return getGeoCoordinate(stop.getLocation());
    }

    /**
     * Returns null for a null location and also when the GeoCoordinate constructor throws, after
     * logging the message.
     */
    public static GeoCoordinate getGeoCoordinate(Coordinate location) {
        if (location != null) {
            try {
                return new GeoCoordinate(location.getLatitude(), location.getLongitude());
            } catch (Exception e) {
                Log.i(LOG_TAG, "Error parsing coordinate: " + e.getMessage());
            }
        }

        return null;
    }

    public static Coordinate getCoordinate(final GeoCoordinate geoCoordinate) {
        if (geoCoordinate != null) {
            return new Coordinate(geoCoordinate.getLatitude(), geoCoordinate.getLongitude());
        }

        return null;
    }

    /**
     * Appends each element's string form with the delimiter only between elements, so [a, b, c]
     * with ", " gives "a, b, c" and an empty collection gives "".
     */
    public static String join(Collection s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator iter = s.iterator();
        if (iter.hasNext()) {
            builder.append(iter.next());
            while (iter.hasNext()) {
                builder.append(delimiter);
                builder.append(iter.next());
            }
        }

        return builder.toString();
    }

    public static int getManeuverIconResourceId(final Context context, final Maneuver maneuver) {
        int resourceId = 0;
        if (maneuver != null) {

            Maneuver.Icon icon = maneuver.getIcon();

            Maneuver.Action action = maneuver.getAction();
            if (action != Maneuver.Action.END) {
                switch (icon) {
                    case END:
                        break;
                }
            }

            String packageName = context.getPackageName();

            // The drawable name is the lower-cased icon enum name behind a fixed prefix, so an
            // icon named X_Y looks up "ic_maneuver_icon_x_y"; getIdentifier returns 0 when no such
            // drawable exists, which is also the result for a null maneuver.
            String resourceName = "ic_maneuver_icon_" + icon.name().toLowerCase();
            resourceId = context.getResources().getIdentifier(resourceName, "drawable", packageName);
        }

        return resourceId;
    }

    /**
     * Uses the same cell size in degrees for both axes, 180 / 2^zoom, after shifting latitude and
     * longitude to be non-negative; at zoom 9 the size is 0.3515625, so latitude 40 gives y =
     * floor(130 / 0.3515625) = 369 and longitude -105 gives x = 213.
     */
    public static Tile getTile(int zoomLevel, GeoCoordinate location) {
        Tile tile = new Tile();

        double tileSize = 180d / ((double) (1 << zoomLevel));
        tile.level = zoomLevel;

        tile.y = (int) Math.floor((location.getLatitude() + 90) / tileSize);
        tile.x = (int) Math.floor((location.getLongitude() + 180) / tileSize);

        return tile;
    }

    /**
     * Keeps the level-9 tiles the route geometry passes through, in order of first appearance; the
     * duplicate check relies on Tile.equals and scans the list for each point.
     */
    public static List<Tile> findTiles(final Route route) {
        List<Tile> originalTiles = new ArrayList<>();

        for (GeoCoordinate coord : route.getRouteGeometry()) {
            Tile tile = getTile(9, coord);

            if (!originalTiles.contains(tile)) {
                originalTiles.add(tile);
            }
        }

        return originalTiles;
    }

    /**
     * Joins the translated violated options with ", " and returns "" when the result or its option
     * list is null.
     */
    public static String generateViolatedOptions(final Context context, final RouteResult routeResult, boolean avoidTunnelsSpecified) {
        StringBuilder sb = new StringBuilder();

        if (routeResult != null && routeResult.getViolatedOptions() != null) {
            for (RouteResult.ViolatedOption option : routeResult.getViolatedOptions()) {

                if (sb.length() > 0) {
                    sb.append(", ");
                }

                sb.append(translateViolation(context, option, avoidTunnelsSpecified));
            }
        }

        return sb.toString();
    }

    public static String translateViolation(final Context context, final RouteResult.ViolatedOption violatedOption, boolean avoidTunnelsSpecified) {
        String violation = null;

        switch (violatedOption) {
            case AVOID_DIRT_ROADS:
                violation = context.getResources().getString(R.string.dirt_roads);
                break;
            case AVOID_FERRIES:
                violation = context.getResources().getString(R.string.ferries);
                break;
            case AVOID_HIGHWAYS:
                violation = context.getResources().getString(R.string.highways);
                break;
            case AVOID_TOLL_ROADS:
                violation = context.getResources().getString(R.string.toll_roads);
                break;
            case AVOID_TUNNELS:
                violation = context.getResources().getString(R.string.tunnels);
                break;
            case TIME_RESTRICTED_TURN:
                violation = context.getResources().getString(R.string.restricted_turn);
                break;
            case PERMANENT_TRUCK_RESTRICTION:
                violation = context.getResources().getString(R.string.truck_restriction);
                break;
            case BLOCKED_ROADS:
                // The same BLOCKED_ROADS violation is shown as avoided maneuvers when the caller
                // asked to avoid tunnels, and as blocked roads otherwise.
                if (avoidTunnelsSpecified) {
                    violation = context.getResources().getString(R.string.avoided_maneuvers);
                } else {
                    violation = context.getResources().getString(R.string.blocked_roads);
                }
                break;
            case START_DIRECTION:
                violation = context.getResources().getString(R.string.start_direction);
                break;
            case CARPOOL:
                violation = context.getResources().getString(R.string.carpool);
                break;
            default:
                // Options without a string resource show their raw enum name.
                violation = violatedOption.name();
                break;
        }

        return violation;
    }
}
