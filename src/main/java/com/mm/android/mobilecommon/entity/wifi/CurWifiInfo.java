package com.mm.android.mobilecommon.entity.wifi;

import java.io.Serializable;

/**
 * The Wi-Fi network a device is on: its name and signal (0 to 5).
 */
public class CurWifiInfo implements Serializable {
    private String ssid;
    private int intensity;

    public String getSsid() {
        return ssid;
    }

    public int getIntensity() {
        return intensity;
    }
}
