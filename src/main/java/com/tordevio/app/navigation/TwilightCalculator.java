package com.tordevio.app.navigation;

/**
 * Tells day from night at a place and time from the sun's elevation: it is day while the sun is
 * above the civil twilight line (6 degrees below the horizon).
 */
public class TwilightCalculator {

    public static final int DAY = 0;
    public static final int NIGHT = 1;

    private static final double TWILIGHT_DEGREES = -6d;

    /** The state found by the last calculateTwilight call. */
    public int mState = DAY;

    /**
     * Computes and stores the state for the given time (ms since the epoch, UTC) and place.
     */
    public int calculateTwilight(long time, double latitude, double longitude) {
        // Days since J2000.0 (2000-01-01 12:00 UTC).
        double days = (time - 946728000000L) / 86400000d;
        // % 360 keeps the angle small before sin/cos. Before J2000 the remainder is negative,
        // which the trigonometry handles the same.
        double meanAnomaly = Math.toRadians((357.5291 + 0.98560028 * days) % 360);
        double center = 1.9148 * Math.sin(meanAnomaly) + 0.02 * Math.sin(2 * meanAnomaly)
                + 0.0003 * Math.sin(3 * meanAnomaly);
        double eclipticLongitude = Math.toRadians((280.4665 + 0.98564736 * days) % 360 + center);
        double obliquity = Math.toRadians(23.439 - 0.0000004 * days);
        double declination = Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude));
        double rightAscension = Math.atan2(Math.cos(obliquity) * Math.sin(eclipticLongitude),
                Math.cos(eclipticLongitude));
        // Adding the longitude turns Greenwich sidereal time into local sidereal time. Subtracting
        // the right ascension then gives the sun's hour angle.
        double siderealTime = Math.toRadians((280.46061837 + 360.98564736629 * days + longitude) % 360);
        double hourAngle = siderealTime - rightAscension;
        double lat = Math.toRadians(latitude);
        // Standard altitude formula. asin keeps the elevation between -90 and 90 degrees.
        double elevation = Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(declination)
                + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle)));
        // An elevation of exactly -6 degrees counts as night.
        mState = elevation > TWILIGHT_DEGREES ? DAY : NIGHT;
        return mState;
    }
}
