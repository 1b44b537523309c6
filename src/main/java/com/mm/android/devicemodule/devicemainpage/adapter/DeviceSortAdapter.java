/*
 * Lists devices by name only, one dev_sort_item row each, through BaseListAdapter, which starts
 * with an empty list.
 */
package com.mm.android.devicemodule.devicemainpage.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.util.ArrayList;

public class DeviceSortAdapter extends BaseListAdapter<DHDevice> {

    public DeviceSortAdapter(Context context) {
        super(R.layout.dev_sort_item, new ArrayList<DHDevice>(), context);
    }

    @Override
    public void bindView(ViewHolder holder, DHDevice item, int position, ViewGroup parent) {
        TextView title = (TextView) holder.findView(R.id.device_name);
        // Only the device name is bound; the row shows no status or icon.
        title.setText(item.getName());
    }
}
