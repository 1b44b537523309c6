package com.mm.android.mobilecommon.utils;

import com.mm.android.mobilecommon.base.ActivityStackManager;

/** What the app's state allows. */
public final class SettingsUtils {
    private SettingsUtils() {
    }

    /** Whether the app's main screens are running (a call page may be opened alone). */
    public static boolean isAppLaunched() {
        return ActivityStackManager.getInstance().getActivityCount() > 1;
    }
}
