package com.mm.android.deviceaddmodule.entity;

/**
 * A WLAN that the device sees: its name and signal strength.
 */
public class WlanInfo {
    private final String ssid;
    private final int strength;

    public WlanInfo(String ssid, int strength) {
        this.ssid = ssid;
        this.strength = strength;
    }

    public String getSsid() {
        return ssid;
    }

    public int getStrength() {
        return strength;
    }
}
