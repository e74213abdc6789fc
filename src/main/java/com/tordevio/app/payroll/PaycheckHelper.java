/*
 * Formats line item labels and values for display: dates as UTC month/day/year, durations as hours
 * and minutes, and string or currency text unchanged. formatLabel and formatValue choose a format
 * from the item's label or value type. Date-based types parse the text as a UTC DateTime and turn
 * any parse failure into the invalid-date text instead of throwing.
 */
package com.tordevio.app.payroll;

import android.util.Log;

import com.tordevio.sdk.loads.dao.LineItem;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class PaycheckHelper {
    private static final String LOG_TAG = "com.tordevio.app.payroll.PaycheckHelper";

    private static final String OUT_DATE_FORMAT = "MM/dd/yyyy";
    private static final String INVALID_DATE = "(Invalid Date)";

    /**
     * A new formatter is built per call, so no SimpleDateFormat instance is shared between
     * callers. Formatting in UTC keeps the printed day matching input parsed in UTC.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(OUT_DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // Format in UTC
        return sdf.format(date);
    }

    /**
     * Uses the default locale's currency format, so the symbol and separators follow device
     * settings.
     */
    public static String formatAmount(float amount) {
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        return nf.format(amount);
    }

    public static String formatPeriod(Period period) {
        // Only the period's milliseconds field is checked. When it is negative the period becomes
        // empty and prints as 0:00.
        if (period.getMillis() < 0) {
            period = new Period();
        }
        try {
            // Folds days and weeks into hours, so 1 day 2 hours 5 minutes becomes 26 hours 5
            // minutes and prints as 26:05. Hours always print, minutes print with at least two
            // digits, and seconds are dropped.
            period = period.normalizedStandard(PeriodType.time());
            PeriodFormatter formatter = new PeriodFormatterBuilder()
                .printZeroNever()
                .printZeroAlways()
                .appendHours()
                .appendSuffix(":", ":")
                .minimumPrintedDigits(2)
                .appendMinutes()
                .printZeroNever()
                .toFormatter();
            return formatter.print(period);
        } catch (UnsupportedOperationException e) {
            Log.w(LOG_TAG, "Unsupporrted Operation: " + e.getMessage(), e);
            return INVALID_DATE;
        }
    }

    public static String formatLabel(LineItem item) {
        String s = null;
        // A label type with no case here leaves the result null.
        switch (item.getTypeForLabel()) {
            case DATE:
                try {
                    // The label is parsed as a date string in UTC, and any failure yields the
                    // invalid-date text.
                    DateTime d = new DateTime(item.getLabel(), DateTimeZone.UTC);
                    s = formatDate(d.toDate());
                } catch (Exception e) {
                    s = INVALID_DATE;
                    Log.i(LOG_TAG, "Error parsing date: " + e.getMessage(), e);
                }
                break;
            case STRING:
                s = item.getLabel();
                break;
            case CURRENCY:
                s=item.getLabel();
                break;
        }
        return s;
    }
    /**
     * Returns the item's value formatted according to its value type.
     */
    public static String formatValue(LineItem item) {
        String s = null;
        switch (item.getTypeForValue()) {
            case DATE:
                try {
                    DateTime d = new DateTime(item.getValue(), DateTimeZone.UTC);
                    s = formatDate(d.toDate());
                } catch (Exception e) {
                    s = INVALID_DATE;
                    Log.i(LOG_TAG, "Error parsing date: " + e.getMessage());
                }
                break;
            case COUNT_UP:
                // Time elapsed since the value's date
                try {
                    DateTime d = new DateTime(item.getValue(), DateTimeZone.UTC);
                    DateTime now = new DateTime();
                    // The parsed instant is rebuilt in the default zone, and the period runs from
                    // it to now, so a future date yields negative fields.
                    s = formatPeriod(new Period(new DateTime(d.toDate()), now));
                } catch (Exception e) {
                    s = INVALID_DATE;
                    Log.i(LOG_TAG, "Error parsing date: " + e.getMessage());
                }
                break;
            case COUNT_DOWN:
                // Time remaining until the value's date
                try {
                    DateTime d = new DateTime(item.getValue(), DateTimeZone.UTC);
                    DateTime now = new DateTime();
                    // The period runs from now to the target, so a past target yields negative
                    // fields.
                    s = formatPeriod(new Period(now, new DateTime(d.toDate())));
                } catch (Exception e) {
                    s = INVALID_DATE;
                    Log.i(LOG_TAG, "Error parsing date: " + e.getMessage());
                }
                break;
            // String and currency values are returned as stored, with no currency formatting
            // applied.
            case STRING:
                s = item.getValue();
                break;
            case CURRENCY:
                s=item.getValue();
                break;
        }
        return s;
    }
}
