package com.lorreno.videoview;

import com.lorreno.common.log.Logger;

/**
 * The video view's log.
 */
public class VideoLog {
    public static void log(String tag, String msg) {
        Logger.d(tag, msg);
    }
}
