package com.mm.android.mobilecommon.utils;

import android.util.Log;

/**
 * Log output of the whole app. Debug and info lines are written only while debug output is on;
 * errors always are.
 */
public class LogUtils {
    /** Debug output (and the screens' debug menus) on. */
    public static boolean isDebug = true;

    public static void setDebugEnabled(boolean enabled) {
        isDebug = enabled;
    }

    public static void debug(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /** A line "className<sep>threadId<sep>parts..." under the tag. */
    public static void debug(String tag, String separator, String className, Long threadId, Object... parts) {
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
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    /** Logs the parts one after another. */
    public static void log(String tag, Object... parts) {
        StringBuilder msg = new StringBuilder();
        for (Object part : parts) {
            msg.append(part);
        }
        info(tag, msg.toString());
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
