package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins the phone to a device's hotspot and takes it off again, so that it goes back to its usual
 * network.
 */
public class ConnectionHelper {
    private static ConnectionHelper instance;
    private final WifiManager wifiManager;
    private int hotspotNetworkId = -1;

    private ConnectionHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized ConnectionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionHelper(context);
        }
        return instance;
    }

    /** Joins the hotspot; false when the phone refused it. */
    @SuppressWarnings("deprecation")
    public boolean connect(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        hotspotNetworkId = wifiManager == null ? -1 : wifiManager.addNetwork(config);
        return hotspotNetworkId != -1 && wifiManager.enableNetwork(hotspotNetworkId, true);
    }

    /** Leaves the hotspot joined last, if any. */
    @SuppressWarnings("deprecation")
    public void restore() {
        if (hotspotNetworkId != -1 && wifiManager != null) {
            wifiManager.removeNetwork(hotspotNetworkId);
        }
        hotspotNetworkId = -1;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    public void release() {
        restore();
        releaseInstance();
    }
}
