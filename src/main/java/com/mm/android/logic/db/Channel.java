package com.mm.android.logic.db;

/**
 * A channel as the older screens see it.
 */
public class Channel {
    private final String deviceId;
    private final int index;
    private final String name;
    private final String abilityString;

    public Channel(String deviceId, int index, String name, String abilityString) {
        this.deviceId = deviceId;
        this.index = index;
        this.name = name;
        this.abilityString = abilityString;
    }

    public String getDeviceSN() {
        return deviceId;
    }

    public int getNum() {
        return index;
    }

    public String getName() {
        return name;
    }

    /** The channel's abilities, comma-separated ("" when it has none). */
    public String getAbilityString() {
        return abilityString;
    }
}
