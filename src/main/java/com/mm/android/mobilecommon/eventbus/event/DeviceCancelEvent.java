package com.mm.android.mobilecommon.eventbus.event;

/**
 * A device was taken off the account (cancelled), by serial number.
 */
public class DeviceCancelEvent {
    private final String deviceId;

    public DeviceCancelEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
