/*
 * Reads the active network from the ConnectivityManager and reduces it to connected or not, and to
 * Wi-Fi, mobile or none. getNetworkType is the one classification, and isWifiConnected builds on
 * it. onWifiConnected reads no network state; it only resets the static flag
 * MobileNetworkEvent.tipShowing.
 */
package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mm.android.mobilecommon.eventbus.event.MobileNetworkEvent;

/**
 * The phone's current connection.
 */
public class NetworkUtils {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so callers get
        // false or NETWORK_NONE.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == NETWORK_WIFI;
    }

    /** NETWORK_WIFI, NETWORK_MOBILE, or NETWORK_NONE when not connected. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi counts as NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /** Wi-Fi is back: the next switch to mobile data shows its tip again. */
    public static void onWifiConnected(Context context) {
        MobileNetworkEvent.tipShowing = false;
    }
}
