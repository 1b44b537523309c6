package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * A camera (device id and channel id) linked to a device or accessory: it records when that one
 * alarms.
 */
public class LinkageInfo implements Serializable {
    private final String linkDeviceId;
    private final String linkChannelId;

    public LinkageInfo(String linkDeviceId, String linkChannelId) {
        this.linkDeviceId = linkDeviceId;
        this.linkChannelId = linkChannelId;
    }

    public String getLinkDeviceId() {
        return linkDeviceId;
    }

    public String getLinkChannelId() {
        return linkChannelId;
    }
}
