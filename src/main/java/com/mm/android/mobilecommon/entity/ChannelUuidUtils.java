package com.mm.android.mobilecommon.entity;

/**
 * Reads the channel keys that the device list hands to the player ("sn$shareType$channel", see
 * DeviceStateChecker.buildChannelKey).
 */
public final class ChannelUuidUtils {
    private ChannelUuidUtils() {
    }

    public static String getDeviceSn(String uuid) {
        return uuid.split("\\$")[0];
    }

    public static String getChannelId(String uuid) {
        String[] parts = uuid.split("\\$");
        return parts[parts.length - 1];
    }

    /** The share type (4 own device, 1 shared), 4 when the key has none. */
    public static int getShareType(String uuid) {
        String[] parts = uuid.split("\\$");
        return parts.length == 3 ? Integer.parseInt(parts[1]) : 4;
    }
}
