package com.mm.android.logic.db;

/**
 * A device as the older screens see it.
 */
public class Device {
    private final String deviceId;
    private final String name;
    private final int channelCount;
    /** 1 when the device's video is encrypted with a key of the user's, else 0. */
    private final int encryptMode;
    private final String abilityString;

    public Device(String deviceId, String name, int channelCount, int encryptMode, String abilityString) {
        this.deviceId = deviceId;
        this.name = name;
        this.channelCount = channelCount;
        this.encryptMode = encryptMode;
        this.abilityString = abilityString;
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

    public int getEncryptMode() {
        return encryptMode;
    }

    /** The device's abilities, comma-separated ("" when it has none). */
    public String getAbilityString() {
        return abilityString;
    }
}
