/*
 * Writes the dispatcher's messages to the Android log under the tag "dispatch", through one shared
 * logger instance.
 */
package com.lc.lib.dispatch;

import android.util.Log;

/**
 * Log of the action dispatcher.
 */
public class DispatchLog {
    public static final DispatchLog logger = new DispatchLog();

    public void info(String msg) {
        Log.i("dispatch", msg);
    }

    public void debug(String msg) {
        Log.d("dispatch", msg);
    }

    public void error(Throwable e) {
        // String.valueOf turns a null message into the text "null".
        Log.e("dispatch", String.valueOf(e.getMessage()), e);
    }
}
