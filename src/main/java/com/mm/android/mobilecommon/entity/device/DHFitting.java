/*
 * Plain holder for one fitting's name, type and lineState strings; the getters and setters pass
 * values through unchanged, and each field is null until set.
 */
package com.mm.android.mobilecommon.entity.device;

import com.mm.android.mobilecommon.entity.DataInfo;

/** A fitting (sensor, jack ...) of a device; type is a UniDeviceInfo.DeviceType name. */
public class DHFitting extends DataInfo {
    private String name;
    /**
     * Held as a string and never checked here, so any name the source sends is kept as it is.
     */
    private String type;
    private String lineState;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLineState() {
        return lineState;
    }

    public void setLineState(String lineState) {
        this.lineState = lineState;
    }
}
