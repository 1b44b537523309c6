package com.mm.android.mobilecommon.entity.things;

import java.io.Serializable;

/** A device's Wi-Fi link: whether it is connected, to which network, and the intensity 0 to 5. */
public class WifiStateInfo implements Serializable {
    private final boolean linkEnable;
    private final String ssid;
    private final int intensity;

    public WifiStateInfo(boolean linkEnable, String ssid, int intensity) {
        this.linkEnable = linkEnable;
        this.ssid = ssid;
        this.intensity = intensity;
    }

    public boolean isLinkEnable() {
        return linkEnable;
    }

    public String getSSID() {
        return ssid;
    }

    public int getIntensity() {
        return intensity;
    }
}
