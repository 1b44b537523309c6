/*
 * Binds a DeviceTypeCardInfo to a card view. The name view is looked up once in the constructor,
 * show sets the model name, and getDeviceType returns the data bound through RollItem.
 */
package com.mm.android.deviceaddmodule.views.item;

import android.view.View;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.entity.DeviceTypeCardInfo;
import com.mm.android.mobilecommon.widget.roll.RollItem;

/**
 * A card of the device-type page: a model's picture and name.
 */
public class DeviceTypeItem extends RollItem<DeviceTypeCardInfo> {
    private final TextView nameView;

    public DeviceTypeItem(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_name);
    }

    @Override
    protected void show(DeviceTypeCardInfo card) {
        nameView.setText(card.getDeviceModelName());
    }

    public DeviceTypeCardInfo getDeviceType() {
        return getData();
    }
}
