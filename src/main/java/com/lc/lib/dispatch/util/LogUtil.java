/*
 * Writes debug lines under a tag chosen by the caller; each tag(...) call builds a new logger
 * rather than reusing one.
 */
package com.lc.lib.dispatch.util;

import android.util.Log;

/**
 * Tagged log lines of the dispatcher's callers.
 */
public class LogUtil {
    private final String tag;

    private LogUtil(String tag) {
        this.tag = tag;
    }

    public static LogUtil tag(String tag) {
        return new LogUtil(tag);
    }

    public void print(String msg) {
        Log.d(tag, msg);
    }
}
