package com.mm.android.devicehomemodule.p_group.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mm.android.devicehomemodule.R;
import com.mm.android.mobilecommon.entity.device.DHGroup;

/**
 * The group list's rows (one per group, by name), below an optional header.
 */
public class HeaderAndFooterAdapter extends BaseQuickAdapter<DHGroup, BaseViewHolder> {
    public HeaderAndFooterAdapter() {
        super(R.layout.group_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, DHGroup item) {
        helper.setText(R.id.group_name, item.getGroupName());
    }
}
