package com.mm.android.mobilecommon.utils;

import java.util.TimeZone;

/**
 * Dates and times as the app shows them and the cloud takes them.
 */
public class DateUtils {

    /** The phone's time zone as its offset from UTC, in seconds. */
    public static int getTimeZone() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }
}
