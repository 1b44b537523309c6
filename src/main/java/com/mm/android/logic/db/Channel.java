package com.mm.android.logic.db;

/**
 * A channel as the older screens see it.
 */
public class Channel {
    private final String deviceId;
    private final int index;
    private final String name;

    public Channel(String deviceId, int index, String name) {
        this.deviceId = deviceId;
        this.index = index;
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
