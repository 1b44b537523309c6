/*
 * Stand-in for the maker's utility library's Wi-Fi helper (com.dahua.mobile.utility, not
 * published): switches Wi-Fi on and reads the current connection from WifiManager.
 */
package com.dahua.mobile.utility.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class DHWifiUtil {
    private final WifiManager wifiManager;

    public DHWifiUtil(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public boolean openWifi() {
        return wifiManager != null && (wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true));
    }

    public WifiInfo getCurrentWifiInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** The gateway of the current Wi-Fi as a dotted address, or "" without one. */
    @SuppressWarnings("deprecation")
    public String getGatewayIp() {
        int gateway = wifiManager == null || wifiManager.getDhcpInfo() == null ? 0 : wifiManager.getDhcpInfo().gateway;
        if (gateway == 0) {
            return "";
        }
        return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "." + ((gateway >> 16) & 0xff) + "." + ((gateway >> 24) & 0xff);
    }
}
