package com.mm.android.mobilecommon.utils;

import java.util.Locale;

/**
 * Text forms the app keys its data by.
 */
public class StringHelper {

    /** A device id in its stored form: trimmed, upper case. */
    public static String convert(String deviceId) {
        return deviceId == null ? null : deviceId.trim().toUpperCase(Locale.US);
    }
}
