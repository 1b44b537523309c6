/*
 * Wraps one accessory for the device home list, fixed at creation, under the TYPE_LEVEL_AP item
 * type.
 */
package com.mm.android.devicehomemodule.p_home.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.mobilecommon.entity.device.DHAp;

/** An accessory of a device. */
public class ApItem implements MultiItemEntity {
    private final DHAp ap;

    public ApItem(DHAp ap) {
        this.ap = ap;
    }

    public DHAp getAp() {
        return ap;
    }

    @Override
    public int getItemType() {
        // An enum ordinal, so it shifts if the enum is reordered.
        return DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_AP.ordinal();
    }
}
