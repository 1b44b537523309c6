package com.mm.android.mobilecommon.entity;

/**
 * What the label of a device says: its serial number and its security code.
 */
public class DeviceLabelInfo {
    private String deviceId;
    private String code;

    public String getDeviceId() {
        return deviceId;
    }

    public String getCode() {
        return code;
    }
}
