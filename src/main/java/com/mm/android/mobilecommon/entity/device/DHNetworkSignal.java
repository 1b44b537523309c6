package com.mm.android.mobilecommon.entity.device;

import java.io.Serializable;

/** A cellular device's signal: the SIM type (DHDevice.SignalType) and its intensity, 0 to 5. */
public class DHNetworkSignal implements Serializable {
    private String type;
    private String intensity;

    public DHNetworkSignal(String type, String intensity) {
        this.type = type;
        this.intensity = intensity;
    }

    public String getType() {
        return type;
    }

    public String getIntensity() {
        return intensity;
    }
}
