package com.mm.android.mobilecommon.utils;

import android.app.Activity;

/**
 * Checks on a screen's context.
 */
public class ContextUtils {
    /** The activity is there and neither finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
