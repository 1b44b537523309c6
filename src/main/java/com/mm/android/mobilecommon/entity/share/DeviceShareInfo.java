package com.mm.android.mobilecommon.entity.share;

import java.io.Serializable;

/**
 * How many accounts a device, channel or accessory is shared with ("0" when none).
 */
public class DeviceShareInfo implements Serializable {
    private String shareCount;

    public DeviceShareInfo(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getShareCount() {
        return shareCount;
    }
}
