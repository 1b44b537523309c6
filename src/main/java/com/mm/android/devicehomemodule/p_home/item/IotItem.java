/*
 * Wraps one IoT product, set after creation and null until then, under the TYPE_LEVEL_SMALL_IOT
 * item type.
 */
package com.mm.android.devicehomemodule.p_home.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.mobilecommon.entity.device.DHIot;

/** A smart-home (IoT) product. */
public class IotItem implements MultiItemEntity {
    private DHIot iot;

    public DHIot getIot() {
        return iot;
    }

    public void setIot(DHIot iot) {
        this.iot = iot;
    }

    @Override
    public int getItemType() {
        return DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_SMALL_IOT.ordinal();
    }
}
