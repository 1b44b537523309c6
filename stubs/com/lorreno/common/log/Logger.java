package com.lorreno.common.log;

import android.util.Log;

/**
 * Stand-in for the play SDK's native logger (libCommonSDK): writes to android.util.Log when the
 * level allows it (Log's levels, 2 verbose .. 6 error; the level set shows that level and above).
 */
public class Logger {
    private static int level = Log.INFO;

    public static void setLogLevel(int logLevel, String tag) {
        level = logLevel;
    }

    public static void setExtendLogLevel(int logLevel) {
        level = Math.min(level, logLevel);
    }

    public static void setLogFile(String path, int fileSize, int fileCount) {
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) Log.e(tag, msg);
    }
}
