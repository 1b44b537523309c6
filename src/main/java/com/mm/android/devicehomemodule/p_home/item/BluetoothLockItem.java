package com.mm.android.devicehomemodule.p_home.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;

/** A Bluetooth lock's row (large mode); a tap opens the lock's page. */
public class BluetoothLockItem implements MultiItemEntity {
    @Override
    public int getItemType() {
        return DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_BLUETOOTH_LOCK.ordinal();
    }
}
