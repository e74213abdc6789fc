/*
 * Static helpers turn a Date into a short readable string relative to the current moment. Three of
 * them use java.util.Calendar in the default time zone to compare year and day-of-year against
 * today and yesterday. formatRelativeDueDate instead uses Joda-Time to group a due date into hour,
 * day or week buckets. No state is kept, and each call reads the clock afresh.
 */
package com.tordevio.app;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatterBuilder;

public class DatePresenter {
    /**
     * Produces a day label followed by the time, joined by ", ": "Today, " or "Yesterday, " for
     * those two days, and otherwise dateFormat's text for the date.
     */
    public static String formatToYesterdayOrToday(DateFormat dateFormat, DateFormat timeFormat, Date date)
    {
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        Calendar calNow = Calendar.getInstance();
        Calendar calYesterday = Calendar.getInstance();
        // Yesterday is now minus one calendar day, and both YEAR and DAY_OF_YEAR are compared. On
        // 1 January, "yesterday" therefore matches the previous year's last day (day 365 or 366),
        // not day 0 of the current year.
        calYesterday.add(Calendar.DATE, -1);
        String timeStr = timeFormat.format(date);
        String retval = "";

        if (calDate.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) &&
                calDate.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR)) {
            retval = "Today, ";
        } else if (calDate.get(Calendar.YEAR) == calYesterday.get(Calendar.YEAR) &&
                calDate.get(Calendar.DAY_OF_YEAR) == calYesterday.get(Calendar.DAY_OF_YEAR)) {
            retval = "Yesterday, ";
        } else {
            retval = dateFormat.format(date) + ", ";
        }

        return retval + timeStr;
    }

    /**
     * Same day test as the three-argument overload, but returns only the label ("Today",
     * "Yesterday" or the formatted date) with no time.
     */
    public static String formatToYesterdayOrToday(DateFormat dateFormat, Date date)
    {
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        Calendar calNow = Calendar.getInstance();
        Calendar calYesterday = Calendar.getInstance();
        calYesterday.add(Calendar.DATE, -1);
        String retval = "";

        if (calDate.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) &&
                calDate.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR)) {
            retval = "Today";
        } else if (calDate.get(Calendar.YEAR) == calYesterday.get(Calendar.YEAR) &&
                calDate.get(Calendar.DAY_OF_YEAR) == calYesterday.get(Calendar.DAY_OF_YEAR)) {
            retval = "Yesterday";
        } else {
            retval = dateFormat.format(date);
        }

        return retval;
    }


    /**
     * Both strings are android.text.format.DateFormat patterns; a date on today's calendar day
     * gets only the time pattern, and any other date gets only the date pattern.
     */
    public static String formatDateAsTimeOrDate(String dateFormat, String timeFormat, Date date)
    {
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        Calendar calNow = Calendar.getInstance();
        Calendar calYesterday = Calendar.getInstance();
        calYesterday.add(Calendar.DATE, -1);

        if (calDate.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) &&
                calDate.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR)) {
            return android.text.format.DateFormat.format(timeFormat, date).toString();
        } else {
            return android.text.format.DateFormat.format(dateFormat, date).toString();
        }
    }

    /**
     * Buckets are tested in order, from nearest to furthest. Any past due date also lands in "Due
     * now", because now plus one hour is after it.
     */
    public static String formatRelativeDueDate(Date dueDate) {
        Period within1Hour = new Period().withHours(1);
        Period within1Day = new Period().withHours(24);
        Period within1Week = new Period().withWeeks(1);

        DateTime due = new DateTime(dueDate);
        DateTime now = DateTime.now();

        // isAfter is strict, so a due date exactly one hour away skips this branch. The next
        // branch then gives 1 hour and "Due in 1 hour".
        if (now.plus(within1Hour).isAfter(due)) {
            return "Due now";
        } else if (now.plus(within1Day).isAfter(due)) {
            // getStandardHours truncates; a due date 3.5 hours away gives 3 and "Due in 3 hours",
            // and only exactly 1 drops the plural "s".
            long hours = new Duration(now, due).getStandardHours();
            return "Due in " + hours + " hour" + (hours == 1 ? "" : "s");
        } else if (now.plus(within1Week).isAfter(due)) {
            // Within the week only the day name is shown, such as "Due Friday", in the default
            // locale.
            String day = new DateTimeFormatterBuilder().appendDayOfWeekText().toFormatter().print(due);
            return "Due " + day;
        } else {
            // The "S-" style prints a short date with no time part.
            String date = DateTimeFormat.forStyle("S-").print(due);
            return "Due " + date;
        }
    }
}
