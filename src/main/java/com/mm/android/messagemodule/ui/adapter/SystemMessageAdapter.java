/*
 * Fills a personal-message row with the message's title, its time as year/month/day hour:minute,
 * and its content.
 */
package com.mm.android.messagemodule.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;
import com.mm.android.mobilecommon.utils.DateUtils;

import java.util.List;

/**
 * A row of the personal message list: title, time and the start of the text.
 */
public class SystemMessageAdapter extends BaseListAdapter<UniUserPushMessageInfo> {

    /**
     * The layout id, data list and context go straight to BaseListAdapter, which handles row
     * creation.
     */
    public SystemMessageAdapter(int layoutId, List<UniUserPushMessageInfo> data, Context context) {
        super(layoutId, data, context);
    }

    /**
     * Sets all three text views on every bind, so a reused row never keeps text from an earlier
     * message.
     */
    @Override
    public void bindView(ViewHolder holder, UniUserPushMessageInfo item, int position, ViewGroup parent) {
        ((TextView) holder.findView(R.id.message_item_title)).setText(item.getTitle());
        ((TextView) holder.findView(R.id.message_item_time)).setText(DateUtils.format(item.getTime(), "yyyy/MM/dd HH:mm"));
        ((TextView) holder.findView(R.id.message_item_content)).setText(item.getContent());
    }
}
