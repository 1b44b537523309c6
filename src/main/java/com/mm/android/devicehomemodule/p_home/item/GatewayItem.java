/*
 * Carries a gateway device and the text shown for it, both set after creation, under the
 * TYPE_LEVEL_GATEWAY item type.
 */
package com.mm.android.devicehomemodule.p_home.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/** A gateway's row: its scene mode (statusInfo), signal and alarm. */
public class GatewayItem implements MultiItemEntity {
    private DHDevice device;
    /**
     * Held apart from the device, so the row shows what the caller set, not whatever the device
     * reports later.
     */
    private String statusInfo;

    public DHDevice getDevice() {
        return device;
    }

    public void setDevice(DHDevice device) {
        this.device = device;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    @Override
    public int getItemType() {
        return DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_GATEWAY.ordinal();
    }
}
