package com.mm.android.mobilecommon.utils;

import android.util.Log;

/**
 * Log output of the whole app. Debug and info lines are written only while debug output is on;
 * errors always are.
 */
public class LogUtils {
    private static boolean debugEnabled = true;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /** A line "className<sep>threadId<sep>parts..." under the tag. */
    public static void debug(String tag, String separator, String className, Long threadId, Object[] parts) {
        StringBuilder msg = new StringBuilder(className).append(separator).append(threadId);
        for (Object part : parts) {
            msg.append(separator).append(part);
        }
        debug(tag, msg.toString());
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void print(String tag, String msg) {
        info(tag, msg);
    }

    public static void record(String tag, Object msg) {
        info(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
