package com.mm.android.devicehomemodule.p_home.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;

/** An empty cell that fills a row of the small-mode grid (a channel's width unless told otherwise). */
public class PlaceholderItem implements MultiItemEntity {
    private final DeviceHomeHelper.AdapterItemType type;

    public PlaceholderItem() {
        this(DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_CHANNEL_PLACEHOLDER);
    }

    public PlaceholderItem(DeviceHomeHelper.AdapterItemType type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type.ordinal();
    }
}
