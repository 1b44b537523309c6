package com.mm.android.mobilecommon.utils;

import android.app.Activity;

/** Small helpers for work that must touch views. */
public final class UiUtils {
    private UiUtils() {
    }

    /** Runs the task on the activity's main thread; nothing when the activity is gone. */
    public static void runOnUi(Activity activity, Runnable task) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(task);
        }
    }
}
