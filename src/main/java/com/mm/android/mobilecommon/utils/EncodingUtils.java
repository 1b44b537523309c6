package com.mm.android.mobilecommon.utils;

/**
 * Numbers carried as text in pushed messages.
 */
public class EncodingUtils {

    /** The error code that text holds, or -1 when it holds none. */
    public static int decode(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
