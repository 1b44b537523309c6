/*
 * A data-free marker row whose only content is its TYPE_LEVEL_END_TIP item type.
 */
package com.mm.android.devicehomemodule.p_home.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;

/** The last row of the small-mode list. */
public class EndTipItem implements MultiItemEntity {
    @Override
    public int getItemType() {
        return DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_END_TIP.ordinal();
    }
}
