/*
 * A data-free marker row whose only content is its TYPE_LEVEL_SPACE item type.
 */
package com.mm.android.devicehomemodule.p_home.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;

/** The gap below a device's rows. */
public class SpaceItem implements MultiItemEntity {
    @Override
    public int getItemType() {
        return DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_SPACE.ordinal();
    }
}
