package com.mm.android.devicemodule.devicemanager.helper;

import java.util.Calendar;

/**
 * Helpers of the setting pages for the device's text values: times of day as the device writes
 * them ("HH:mm:ss", "HH:mm", "HHmm" or "HHmmss").
 */
public class PasswordFilterHelper {

    /** Seconds since midnight of a time of day. */
    public static long parseTime(String time) {
        String digits = time.replace(":", "");
        long hours = Long.parseLong(digits.substring(0, 2));
        long minutes = Long.parseLong(digits.substring(2, 4));
        long seconds = digits.length() >= 6 ? Long.parseLong(digits.substring(4, 6)) : 0;
        return hours * 3600 + minutes * 60 + seconds;
    }

    /** Today at the time of day. */
    public static Calendar toCalendar(String time) {
        long seconds = parseTime(time);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, (int) (seconds / 3600));
        calendar.set(Calendar.MINUTE, (int) (seconds / 60 % 60));
        calendar.set(Calendar.SECOND, (int) (seconds % 60));
        return calendar;
    }
}
