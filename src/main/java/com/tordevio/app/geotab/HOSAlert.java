/*
 * Tracks how close one hours-of-service clock item is to its deadline and reports when it crosses
 * into a new alert band. getSeconds measures the seconds from now until the item's value, read as
 * a UTC instant. getStatus maps that count to a band using the static thresholds, and shouldAlert
 * compares the result with the band recorded on its previous call. Callers pass fresh data to
 * update and then call shouldAlert.
 */
package com.tordevio.app.geotab;

import android.util.Log;

import com.tordevio.sdk.loads.dao.LineItem;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

public class HOSAlert {

    public enum AlertStatus {
        NONE,
        FIRST_PASS,
        SECOND_PASS,
        THIRD_PASS,
        FOURTH_PASS,
        DONE
    }

    private static final String LOG_TAG = "DriverStatusManager";

    // Alert thresholds in seconds remaining
    public static int FIRST_ALERT_TIME;
    public static int SECOND_ALERT_TIME;
    public static int THIRD_ALERT_TIME;
    public static int FOURTH_ALERT_TIME;

    static {
        // Two hours, one hour, thirty minutes and one minute, that is 7200, 3600, 1800 and 60
        // seconds.
        FIRST_ALERT_TIME = 60 * 60 * 2;
        SECOND_ALERT_TIME = 60 * 60;
        THIRD_ALERT_TIME = 60 * 30;
        FOURTH_ALERT_TIME = 60;
    }

    private LineItem mHosItem;
    private AlertStatus mStatus;

    public HOSAlert(LineItem hosItem) {
        this.mStatus = AlertStatus.NONE;
        this.mHosItem = hosItem;
    }

    public LineItem getHOSItem() {
        return mHosItem;
    }

    private AlertStatus getStatus() {
        int numSecondsLeft = getSeconds();

        // The checks run from the widest band to the narrowest, so the last one that passes wins.
        // For example, 45 minutes left is 2700 seconds, which is below 7200 and 3600 but not 1800,
        // giving SECOND_PASS. A deadline already past gives a negative count and FOURTH_PASS.
        AlertStatus newStatus = AlertStatus.NONE;
        if (numSecondsLeft < HOSAlert.FIRST_ALERT_TIME) {
            newStatus = AlertStatus.FIRST_PASS;
        }
        if (numSecondsLeft < HOSAlert.SECOND_ALERT_TIME) {
            newStatus = AlertStatus.SECOND_PASS;
        }
        if (numSecondsLeft < HOSAlert.THIRD_ALERT_TIME) {
            newStatus = AlertStatus.THIRD_PASS;
        }
        if (numSecondsLeft < HOSAlert.FOURTH_ALERT_TIME) {
            newStatus = AlertStatus.FOURTH_PASS;
        }

        return newStatus;
    }

    private int getSeconds() {
        Date value = new DateTime(mHosItem.getValue(), DateTimeZone.UTC).toDate();
        DateTime current = new DateTime();
        DateTime values = new DateTime(value);
        Period period = new Period(current, values);
        return period.toStandardSeconds().getSeconds();
    }

    public void update(LineItem hosItem) {
        this.mHosItem = hosItem;
    }

    public boolean shouldAlert() {
        AlertStatus newStatus = getStatus();
        boolean rv = false;
        // Any change of band returns true, including a move back to NONE after update supplies a
        // later deadline. An unchanged band returns false, so each band is reported once per
        // entry.
        if (mStatus != newStatus && newStatus != AlertStatus.DONE) {
            rv = true;
            Log.d(LOG_TAG, "Old status: " + mStatus.name() + ", new status: " + newStatus.name());
        }
        mStatus = newStatus;
        return rv;
    }

    public AlertStatus getAlertStatus() {
        return mStatus;
    }
}
