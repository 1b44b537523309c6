/*
 * Wraps one channel for the device home list, fixed at creation, under the TYPE_LEVEL_CHANNEL item
 * type.
 */
package com.mm.android.devicehomemodule.p_home.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.mobilecommon.entity.device.DHChannel;

/** A channel of a device with several. */
public class ChannelItem implements MultiItemEntity {
    private final DHChannel channel;

    public ChannelItem(DHChannel channel) {
        this.channel = channel;
    }

    public DHChannel getChannel() {
        return channel;
    }

    @Override
    public int getItemType() {
        // An enum ordinal, so the value shifts if the enum's order changes.
        return DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_CHANNEL.ordinal();
    }
}
