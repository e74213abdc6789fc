package com.tordevio.app.navigation;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * A point of interest on the route that guidance announces twice: once within FIRST_PASS_METERS
 * and again within SECOND_PASS_METERS.
 */
public class PoiAlert {

    /** About two miles. */
    public static final double FIRST_PASS_METERS = 3200;
    /** About half a mile. */
    public static final double SECOND_PASS_METERS = 800;

    /**
     * NONE before any alert, FIRST_PASS after the one within FIRST_PASS_METERS, DONE after the
     * second.
     */
    public enum AlertStatus {
        NONE, FIRST_PASS, DONE
    }

    private final String type;
    private final String title;
    private final GeoCoordinate coordinate;
    private AlertStatus status = AlertStatus.NONE;

    public PoiAlert(String type, String title, GeoCoordinate coordinate) {
        this.type = type;
        this.title = title;
        this.coordinate = coordinate;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public AlertStatus getStatus() {
        return status;
    }

    /**
     * Any status can be set; nothing here enforces the order.
     */
    public void updateStatus(AlertStatus status) {
        this.status = status;
    }
}
