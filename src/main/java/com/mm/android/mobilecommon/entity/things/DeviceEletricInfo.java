package com.mm.android.mobilecommon.entity.things;

import java.io.Serializable;

/**
 * Battery readings of a device, channel or accessory: the power type ("battery", "adapter",
 * "batteryAdapter") and the levels in percent as text (electric, alkaline, lithium); a level
 * that is null or empty is not known.
 */
public class DeviceEletricInfo implements Serializable {
    private final String type;
    private final String electric;
    private final String alkElec;
    private final String litElec;

    public DeviceEletricInfo(String type, String electric, String alkElec, String litElec) {
        this.type = type;
        this.electric = electric;
        this.alkElec = alkElec;
        this.litElec = litElec;
    }

    public String getType() {
        return type;
    }

    public String getElectric() {
        return electric;
    }

    public String getAlkElec() {
        return alkElec;
    }

    public String getLitElec() {
        return litElec;
    }

    public boolean hasElectric() {
        return electric != null && electric.length() > 0;
    }

    public boolean hasAlkElec() {
        return alkElec != null && alkElec.length() > 0;
    }

    public boolean hasLitElec() {
        return litElec != null && litElec.length() > 0;
    }

    /** The lowest known level, 0 when none is known. */
    public int getMinElectric() {
        int min = Integer.MAX_VALUE;
        for (String level : new String[]{electric, alkElec, litElec}) {
            if (level != null && level.length() > 0) {
                min = Math.min(min, Integer.parseInt(level));
            }
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }
}
