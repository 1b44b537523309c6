package com.mm.android.easy4ip.me.settings.model;

/**
 * A channel that a cloud-services page names (after a payment): its device and channel.
 */
public class ChannelBean {
    private String deviceId;
    private String channelId;

    public String getDeviceID() {
        return deviceId;
    }

    public String getChannelID() {
        return channelId;
    }
}
