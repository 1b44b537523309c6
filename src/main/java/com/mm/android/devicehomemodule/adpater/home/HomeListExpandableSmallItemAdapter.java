/*
 * Binds each channel row of the home list in small mode by handing the row's DHChannel, its
 * position and the shared itemClickListener to the DeviceSmallItem that the registered layout
 * inflates as the row's root view.
 */
package com.mm.android.devicehomemodule.adpater.home;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper.AdapterItemType;
import com.mm.android.devicehomemodule.p_home.item.ChannelItem;
import com.mm.android.devicehomemodule.views.DeviceSmallItem;

import java.util.List;

/** The small display mode: channels as small cards, two to a row. */
public class HomeListExpandableSmallItemAdapter extends BaseHomeListExpandableItemAdapter {
    public HomeListExpandableSmallItemAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(AdapterItemType.TYPE_LEVEL_CHANNEL.ordinal(), R.layout.home_item_device_small);
    }

    /**
     * The last argument is the position's parity: position 5 gives 1 and position 4 gives 0.
     */
    @Override
    protected void bindChannel(BaseViewHolder holder, MultiItemEntity item, int position) {
        ((DeviceSmallItem) holder.itemView).bind(((ChannelItem) item).getChannel(), position, itemClickListener, position % 2);
    }
}
