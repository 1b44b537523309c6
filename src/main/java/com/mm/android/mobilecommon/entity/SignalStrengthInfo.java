package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * A signal the device or accessory reports: its type (e.g. "433M", "4G") and intensity 0..5.
 */
public class SignalStrengthInfo implements Serializable {
    private String type;
    private int intensity;

    public SignalStrengthInfo(String type, int intensity) {
        this.type = type;
        this.intensity = intensity;
    }

    public String getType() {
        return type;
    }

    public int getIntensity() {
        return intensity;
    }
}
