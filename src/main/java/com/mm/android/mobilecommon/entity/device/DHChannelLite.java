/*
 * Immutable pair of device id and channel id, fixed at construction, for naming a channel without
 * its other data.
 */
package com.mm.android.mobilecommon.entity.device;

import com.mm.android.mobilecommon.entity.DataInfo;

/** A channel named by its ids. */
public class DHChannelLite extends DataInfo {
    private final String deviceId;
    private final String channelId;

    public DHChannelLite(String deviceId, String channelId) {
        this.deviceId = deviceId;
        this.channelId = channelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannelId() {
        return channelId;
    }
}
