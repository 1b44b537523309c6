package com.mm.android.logic.app.launch;

import android.content.Context;

import com.mm.android.mobilecommon.utils.LogUtils;

/**
 * Counts the main page's starts and logs how each came about: from the launcher (or a push), or
 * from inside the app.
 */
public class LaunchManager {
    private static final LaunchManager INSTANCE = new LaunchManager();
    private int starts;

    public static LaunchManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Context context, boolean fromLauncher) {
        starts++;
        LogUtils.info("LaunchManager", "main page start " + starts + (fromLauncher ? " from the launcher" : ""));
    }
}
