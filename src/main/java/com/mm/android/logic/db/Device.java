package com.mm.android.logic.db;

/**
 * A device as the older screens see it.
 */
public class Device {
    private final String deviceId;
    private final String name;
    private final int channelCount;

    public Device(String deviceId, String name, int channelCount) {
        this.deviceId = deviceId;
        this.name = name;
        this.channelCount = channelCount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
