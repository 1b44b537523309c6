package com.mm.android.mobilecommon.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/** The system settings pages the app sends the user to. */
public final class SettingsUtils {
    private SettingsUtils() {
    }

    /** The system's Wi-Fi list, to join another Wi-Fi (such as a device's hotspot). */
    public static void openWifiSettings(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
