/*
 * Converts the cloud's device and channel entities into Device and Channel, copying the
 * identifying fields and turning a null ability into "".
 */
package com.mm.android.logic.util;

import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * Turns the cloud's device entities into the older Device and Channel; null stays null.
 */
public class ChannelInfoMapper {

    public static Device toDevice(DHDevice device) {
        if (device == null) {
            return null;
        }
        // A device whose channel list is null is counted as having 0 channels; otherwise the count
        // is the list's size.
        int channels = device.getChannels() == null ? 0 : device.getChannels().size();
        return new Device(device.getDeviceId(), device.getName(), channels, device.getEncryptModeIntValue(),
                device.getAbility() == null ? "" : device.getAbility());
    }

    public static Channel toChannel(DHChannel channel) {
        if (channel == null) {
            return null;
        }
        // The channel id is passed on through getChannelIdInterValue, and a null ability becomes
        // "" exactly as it does for devices.
        return new Channel(channel.getDeviceId(), channel.getChannelIdInterValue(), channel.getChannelName(),
                channel.getAbility() == null ? "" : channel.getAbility());
    }
}
