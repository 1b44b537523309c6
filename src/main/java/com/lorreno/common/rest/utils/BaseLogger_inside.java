package com.lorreno.common.rest.utils;

import com.lorreno.common.log.Logger;

/**
 * The REST client's logger: one tag for every line.
 */
public class BaseLogger_inside {
    private final String tag;

    public BaseLogger_inside(String tag) {
        this.tag = tag;
    }

    public void d(String msg) {
        Logger.d(tag, msg);
    }

    public void i(String msg) {
        Logger.i(tag, msg);
    }

    public void e(String msg) {
        Logger.e(tag, msg);
    }
}
