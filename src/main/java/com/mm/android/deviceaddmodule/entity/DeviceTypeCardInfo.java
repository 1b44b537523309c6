/*
 * An immutable holder of one card's type id, model name and integer mode, all set once by the
 * constructor and read only through getters.
 */
package com.mm.android.deviceaddmodule.entity;

/**
 * One card of the device-type page: a model of a type.
 */
public class DeviceTypeCardInfo {
    private final String deviceTypeId;
    private final String deviceModelName;
    /**
     * A plain int; this class gives its values no meaning and does not check them.
     */
    private final int deviceMode;

    public DeviceTypeCardInfo(String deviceTypeId, String deviceModelName, int deviceMode) {
        this.deviceTypeId = deviceTypeId;
        this.deviceModelName = deviceModelName;
        this.deviceMode = deviceMode;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public int getDeviceMode() {
        return deviceMode;
    }
}
