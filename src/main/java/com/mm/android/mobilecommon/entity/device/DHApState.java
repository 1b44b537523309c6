package com.mm.android.mobilecommon.entity.device;

import java.io.Serializable;

/** The last known battery and signal readings of an accessory. */
public class DHApState implements Serializable {
    private String electric;
    private String sigIntensity;
    private String doorlock;

    public String getElectric() {
        return electric;
    }

    public void setElectric(String electric) {
        this.electric = electric;
    }

    public String getSigIntensity() {
        return sigIntensity;
    }

    public void setSigIntensity(String sigIntensity) {
        this.sigIntensity = sigIntensity;
    }

    /** The door detector's reading: "open" or "close". */
    public String getDoorlock() {
        return doorlock;
    }
}
