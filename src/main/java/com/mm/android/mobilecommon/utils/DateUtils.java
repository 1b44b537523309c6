package com.mm.android.mobilecommon.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting and comparisons in the phone's time zone.
 */
public class DateUtils {

    public static SimpleDateFormat createFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    public static String format(long timeMillis, String pattern) {
        return createFormat(pattern).format(new Date(timeMillis));
    }

    public static String formatTime(long timeMillis) {
        return format(timeMillis, "yyyy-MM-dd HH:mm");
    }

    /** The same for a time the cloud sends as text (milliseconds since 1970). */
    public static String formatTime(String timeMillis) {
        return formatTime(Long.parseLong(timeMillis));
    }

    /** The date that text shows in the pattern, or null when it does not match. */
    public static Date parse(String text, String pattern) {
        try {
            return createFormat(pattern).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    private static Calendar startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /** True when the day of calendar is earlier than today. */
    public static boolean isBeforeToday(Calendar calendar) {
        return calendar.before(startOfToday());
    }

    public static boolean isToday(Calendar calendar) {
        Calendar today = startOfToday();
        return calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /** The phone's time zone as its offset from UTC, in seconds. */
    public static int getTimeZone() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }

    /** The phone's offset from UTC now, in seconds. */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
