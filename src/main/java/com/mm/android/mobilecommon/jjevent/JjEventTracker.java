package com.mm.android.mobilecommon.jjevent;

import com.mm.android.mobilecommon.utils.LogUtils;

/**
 * The app's usage events, written to the log.
 */
public class JjEventTracker {

    public static void trackLaunch() {
        LogUtils.info("JjEvent", "launch");
    }
}
