/*
 * Shows each string in the list as a single text row on the unselected background, with null
 * entries shown as empty text.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;

import java.util.List;

public class StringListAdapter extends CommonAdapter<String> {

    public StringListAdapter(int layoutId, List<String> items, Context context) {
        super(layoutId, items, context);
    }

    @Override
    public void bindView(ViewHolder holder, String item, int position, ViewGroup parent) {
        TextView itemNameTv = (TextView) holder.findView(R.id.item_name);
        // The background and text are set on every bind, so a recycled row always shows the
        // unselected look and the current item's text.
        itemNameTv.setBackgroundResource(R.drawable.mobile_common_leba_bg_single_unselected);
        itemNameTv.setText(item == null?"":item);
    }
}
