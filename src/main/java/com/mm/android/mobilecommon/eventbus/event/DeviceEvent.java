package com.mm.android.mobilecommon.eventbus.event;

/**
 * A device's data changed; the code is its device id.
 */
public class DeviceEvent extends BaseEvent {
    public DeviceEvent(String deviceId) {
        super(deviceId);
    }
}
