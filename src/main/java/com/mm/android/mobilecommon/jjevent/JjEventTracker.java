package com.mm.android.mobilecommon.jjevent;

import com.mm.android.mobilecommon.utils.LogUtils;

/**
 * The app's usage events, written to the log.
 */
public class JjEventTracker {

    public static void trackLaunch() {
        LogUtils.info("JjEvent", "launch");
    }

    /** A usage event of the given EventBean.EventType. */
    public static void onEvent(String type) {
        LogUtils.info("JjEvent", type);
    }
}
