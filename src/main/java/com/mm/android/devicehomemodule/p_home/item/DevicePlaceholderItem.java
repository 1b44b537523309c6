package com.mm.android.devicehomemodule.p_home.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/** The "nothing added yet" cell of a device that has no channels or accessories. */
public class DevicePlaceholderItem implements MultiItemEntity {
    private DHDevice device;

    public DHDevice getDevice() {
        return device;
    }

    public void setDevice(DHDevice device) {
        this.device = device;
    }

    @Override
    public int getItemType() {
        return DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_DEVICE_PLACEHOLDER.ordinal();
    }
}
