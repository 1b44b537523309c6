/*
 * Feeds DeviceTypeCardInfo items to a RollAdapter list. Each item is shown by a DeviceTypeItem
 * inflated from the type card layout.
 */
package com.mm.android.deviceaddmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.entity.DeviceTypeCardInfo;
import com.mm.android.deviceaddmodule.views.item.DeviceTypeItem;
import com.mm.android.mobilecommon.widget.roll.RollAdapter;
import com.mm.android.mobilecommon.widget.roll.RollItem;

/**
 * The model cards of the selected type.
 */
public class LeftTabAdapter extends RollAdapter<DeviceTypeCardInfo> {

    public LeftTabAdapter(Context context) {
        super(context);
    }

    /**
     * Exposes RollAdapter's setItemClickListener under a public name.
     */
    public void setRollItemClickListener(RollItem.ItemClickListener listener) {
        setItemClickListener(listener);
    }

    @Override
    public RollItem<DeviceTypeCardInfo> onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the list attaches the row itself, and parent only supplies the
        // layout params.
        return new DeviceTypeItem(LayoutInflater.from(context).inflate(R.layout.device_add_type_card_item, parent, false));
    }
}
