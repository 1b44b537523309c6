package com.mm.android.playmodule.utils;

import android.text.TextUtils;

import com.lorreno.videoview.LCChannel;
import com.lorreno.videoview.LCDevice;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Makes the player's channel of a cached channel: its abilities (the device's and its own), the
 * stream picked for it last (sub stream by default) and the stream password kept for the device.
 */
public final class ChannelConverter {
    private ChannelConverter() {
    }

    public static LCChannel toLCChannel(LCDevice device, DHChannel channel, DHDevice dhDevice) {
        String ability = TextUtils.isEmpty(channel.getAbility()) ? dhDevice.getAbility() : dhDevice.getAbility() + "," + channel.getAbility();
        String stream = PlayDialogHelper.getPreference("MEDIA_DEFINATION", channel.getDeviceId(), channel.getChannelId(), "1");
        LCChannel lcChannel = new LCChannel(device, channel.getChannelIdInterValue(), Integer.parseInt(stream), channel.getShareStatus(), ability);
        lcChannel.setTlsEnable(dhDevice.isTlsEnable());
        String password = UnifiedApi.getDeviceProvider().getPassword(dhDevice.getDeviceId());
        if (!TextUtils.isEmpty(password)) {
            lcChannel.setPassword(password);
        }
        return lcChannel;
    }
}
