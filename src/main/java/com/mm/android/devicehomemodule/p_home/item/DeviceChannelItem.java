/*
 * Pairs a device with the channel its cell shows, both set after creation, under the
 * TYPE_LEVEL_SMALL_IPC item type.
 */
package com.mm.android.devicehomemodule.p_home.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/** A one-channel device shown as a single cell (small mode). */
public class DeviceChannelItem implements MultiItemEntity {
    /**
     * Both fields stay null until set, and nothing here checks that the channel belongs to the
     * device.
     */
    private DHDevice device;
    private DHChannel channel;

    public DHDevice getDevice() {
        return device;
    }

    public void setDevice(DHDevice device) {
        this.device = device;
    }

    public DHChannel getChannel() {
        return channel;
    }

    public void setChannel(DHChannel channel) {
        this.channel = channel;
    }

    @Override
    public int getItemType() {
        return DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_SMALL_IPC.ordinal();
    }
}
