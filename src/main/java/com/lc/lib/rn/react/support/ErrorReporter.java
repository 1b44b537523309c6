package com.lc.lib.rn.react.support;

import android.util.Log;

/**
 * Reports errors of the React Native hosts with their code.
 */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(int code, Throwable e) {
        Log.e("ReactNative", "error " + code, e);
    }
}
