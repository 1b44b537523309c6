package com.mm.android.mobilecommon.utils;

import android.app.Activity;
import android.view.View;

/**
 * Click guards and small view helpers shared by the screens.
 */
public class ClickUtils {
    private static final long FAST_CLICK_INTERVAL = 500L;
    private static long lastClickTime;

    /**
     * True when this click comes within the interval of the previous one; the time of every click
     * is kept, so a burst of taps counts once.
     */
    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < interval;
        lastClickTime = now;
        return fast;
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(FAST_CLICK_INTERVAL);
    }

    public static View getContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
