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

    /** True when the month of calendar is earlier than this month. */
    public static boolean isBeforeCurrentMonth(Calendar calendar) {
        Calendar month = startOfToday();
        month.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.before(month);
    }

    /** Today as yyyyMMdd: lists of a day's records look again once it changes (TimeUtils callers point here). */
    public static int getCurrentState() {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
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

    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String[] WEEKS = {"1st", "2nd", "3rd", "4th", "last"};
    private static final String[] WEEKDAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /** A device's summer-time week rule "MM-W-D HH:mm:ss" as shown: "Mar 2nd Sun 02:00" ("" if malformed). */
    public static String toDisplayWeekTime(String deviceWeekTime) {
        try {
            String[] dateAndTime = deviceWeekTime.trim().split(" ");
            String[] rule = dateAndTime[0].split("-");
            String time = dateAndTime[1].length() > 5 ? dateAndTime[1].substring(0, 5) : dateAndTime[1];
            return MONTHS[Integer.parseInt(rule[0]) - 1] + " " + WEEKS[Integer.parseInt(rule[1]) - 1] + " "
                    + WEEKDAYS[Integer.parseInt(rule[2])] + " " + time;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The shown week rule "Mar 2nd Sun 02:00" as the device takes it: "03-2-0 02:00:00" ("" if malformed). */
    public static String toDeviceWeekTime(String displayWeekTime) {
        try {
            String[] parts = displayWeekTime.trim().split(" ");
            int month = java.util.Arrays.asList(MONTHS).indexOf(parts[0]) + 1;
            int week = java.util.Arrays.asList(WEEKS).indexOf(parts[1]) + 1;
            int day = java.util.Arrays.asList(WEEKDAYS).indexOf(parts[2]);
            if (month < 1 || week < 1 || day < 0) {
                return "";
            }
            return String.format(java.util.Locale.US, "%02d-%d-%d %s:00", month, week, day, parts[3]);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A summer-time day "MM-dd HH:mm" as milliseconds into a (non-leap) year; -1 if malformed. */
    public static long toTimeMillis(String dayTime) {
        Date date = parse("1970-" + dayTime, "yyyy-MM-dd HH:mm");
        return date == null ? -1 : date.getTime() - parse("1970-01-01 00:00", "yyyy-MM-dd HH:mm").getTime();
    }

    /** Logs the time now under key (FragmentTimeUtils/TimeUtils.logTime callers point here). */
    public static void logTime(String key) {
        LogUtils.debug(key, String.valueOf(System.currentTimeMillis()));
    }
}
