package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** One gear (level) setting of a device, e.g. its white light's brightness in percent. */
public class GearInfo implements Serializable {
    private final String type;
    private final int value;

    public GearInfo(String type, int value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
