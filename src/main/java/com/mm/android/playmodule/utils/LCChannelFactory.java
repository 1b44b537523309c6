package com.mm.android.playmodule.utils;

import com.lorreno.videoview.LCChannel;
import com.lorreno.videoview.LCDevice;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The play source of a device's channel: its number (the channel id, which must be a number),
 * the main stream, its share state and the abilities of channel and device.
 */
public class LCChannelFactory {
    public static LCChannel create(LCDevice device, DHChannel channel, DHDevice dhDevice) {
        return new LCChannel(device, Integer.parseInt(channel.getChannelId()), 0, channel.getShareStatus(),
                channel.getAbility() + "," + dhDevice.getAbility());
    }
}
