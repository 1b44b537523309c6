package com.mm.android.mobilecommon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.mm.android.mobilecommon.base.ActivityStackManager;

/** The system settings pages the app sends the user to, and what the app's state allows. */
public final class SettingsUtils {
    private SettingsUtils() {
    }

    /** The system's Wi-Fi list, to join another Wi-Fi (such as a device's hotspot). */
    public static void openWifiSettings(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /** Before Android 10 the app may join a Wi-Fi (a device's hotspot) by itself. */
    public static boolean isAutoConnectSupported(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /** From Android 10 the user joins Wi-Fi in a settings panel, so a page checks again on its return. */
    public static boolean isRefreshOnResumeNeeded() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Whether the app's main screens are running (a call page may be opened alone). */
    public static boolean isAppLaunched() {
        return ActivityStackManager.getInstance().getActivities().size() > 1;
    }
}
