package com.mm.android.mobilecommon.helper;

import android.text.TextUtils;

import com.mm.android.mobilecommon.entity.device.DHDevice;

/** The name a screen shows for a device's channel. */
public final class DeviceNameHelper {
    private DeviceNameHelper() {
    }

    /**
     * The channel's name; a multi-channel device's name goes before it unless localMode (the
     * local app names channels alone) or channelOnly.
     */
    public static String getDisplayName(boolean localMode, DHDevice device, boolean channelOnly, String channelName) {
        if (localMode || channelOnly || device == null || !device.isMultiDevice() || TextUtils.isEmpty(device.getName())) {
            return channelName;
        }
        return device.getName() + " - " + channelName;
    }
}
