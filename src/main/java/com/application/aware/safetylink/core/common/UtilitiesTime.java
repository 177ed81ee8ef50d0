/*
 * Formats epoch milliseconds as date, date-time and time strings, and converts between durations
 * and millisecond values. The date-time and time methods pick 12-hour or 24-hour patterns from the
 * device setting read through the given Context. The formatters are shared static instances, so
 * every method that uses one is synchronized on the class to keep calls from overlapping.
 */
package com.application.aware.safetylink.core.common;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UtilitiesTime {
    /**
     * Each formatter takes the default locale once, when the class is first loaded, so a later
     * locale change does not alter its month names or AM/PM markers.
     */
    private static SimpleDateFormat sdf24Long =
            new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault());
    private static SimpleDateFormat sdf12Long =
            new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.getDefault());
    private static SimpleDateFormat sdf24Short =
            new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
    private static SimpleDateFormat sdf12Short =
            new SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.getDefault());
    private static SimpleDateFormat sdfDate =
            new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    private static SimpleDateFormat sdfNewDate = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    private static SimpleDateFormat sdfTime24Long =
            new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private static SimpleDateFormat sdfTime12Long =
            new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault());
    private static SimpleDateFormat sdfTime24Short =
            new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat sdfTime12Short =
            new SimpleDateFormat("hh:mm aa", Locale.getDefault());

    /**
     * Drops the time of day and formats only month, day and year.
     */
    public static synchronized String formatDate(long ms, Context context) {
        Date d = new Date(ms);
        return sdfDate.format(d);
    }

    /**
     * The Context is read only for the 12/24-hour setting, and useLongFormat adds seconds to the
     * time part.
     */
    public static synchronized String formatDateTime(long ms, boolean useLongFormat, Context context) {
        Date d = new Date(ms);
        if(DateFormat.is24HourFormat(context)){
            if(useLongFormat){
                return sdf24Long.format(d);
            } else{
                return sdf24Short.format(d);
            }
        } else{
            if(useLongFormat){
                return sdf12Long.format(d);
            } else{
                return sdf12Short.format(d);
            }
        }
    }

    public static synchronized String formatTime(long ms, boolean useLongFormat, Context context) {
        Date d = new Date(ms);
        if(DateFormat.is24HourFormat(context)){
            if(useLongFormat) {
                return sdfTime24Long.format(d);
            } else{
                return sdfTime24Short.format(d);
            }
        } else{
            if(useLongFormat) {
                return sdfTime12Long.format(d);
            } else{
                return sdfTime12Short.format(d);
            }
        }
    }

    /**
     * Splits the duration into whole days, hours, minutes and seconds by subtracting each larger
     * unit before converting the rest, and drops leftover milliseconds. For example 90061000 ms
     * gives 1 day, 1 h, 1 min and 1 s, printed as "1 01:01:01", while 3723000 ms prints
     * "01:02:03".
     */
    public static String formatInterval(final long l)
    {
        long day = TimeUnit.MILLISECONDS.toDays(l);
        long hr = TimeUnit.MILLISECONDS.toHours(l - TimeUnit.DAYS.toMillis(day));
        long min = TimeUnit.MILLISECONDS.toMinutes(l - TimeUnit.DAYS.toMillis(day) - TimeUnit.HOURS.toMillis(hr));
        long sec = TimeUnit.MILLISECONDS.toSeconds(l - TimeUnit.DAYS.toMillis(day) - TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min));

        // The day field appears only for durations of at least one day, so hours then stay below
        // 24.
        if(day > 0) {
            return String.format(Locale.getDefault(), "%d %02d:%02d:%02d", day, hr, min, sec);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hr, min, sec);
        }

    }

    /**
     * Negative durations clamp to zero; otherwise hours are scaled by 3600000 and any fraction of
     * a millisecond is truncated, so 1.5 gives 5400000.
     */
    public static long convertHoursToMillis(double duration) {
        if (duration < 0) {
            return 0;
        }

        return (long)(duration * 3600000);
    }

    /**
     * Converting to whole minutes and back truncates seconds and milliseconds, so 125999 ms
     * becomes 2 minutes and then 120000 ms.
     */
    public static long clearSecondsAndMillis(long ms){
        ms = TimeUnit.MINUTES.convert(ms, TimeUnit.MILLISECONDS);
        return TimeUnit.MILLISECONDS.convert(ms, TimeUnit.MINUTES);
    }

    /**
     * Has its own formatter with the same date-only pattern as formatDate, so the output matches
     * formatDate.
     */
    public static synchronized String newFormatDate(long ms, Context context) {
        Date d = new Date(ms);
        return sdfNewDate.format(d);
    }

}
