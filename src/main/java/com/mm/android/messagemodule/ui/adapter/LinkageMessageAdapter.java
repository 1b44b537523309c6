/*
 * Binds each linked-camera entry to a row showing its name and its time as HH:mm:ss, and forwards
 * a tap on the row's live button to the listener as the row's position.
 */
package com.mm.android.messagemodule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.message.UniLinkageMessageInfo;
import com.mm.android.mobilecommon.utils.DateUtils;

import java.util.List;

/**
 * The cameras linked to an alarm: each row shows the camera's name and the recording's time; its
 * live button hands the row's position to the listener.
 */
public class LinkageMessageAdapter extends CommonAdapter<UniLinkageMessageInfo> {
    public interface ItemActionListener {
        void onItemAction(int position);
    }

    /**
     * Receives the positions of live-button taps; the caller looks up the entry itself, for
     * example through getDataList.
     */
    private final ItemActionListener listener;

    public LinkageMessageAdapter(int layoutId, List<UniLinkageMessageInfo> data, Context context, ItemActionListener listener) {
        super(layoutId, data, context);
        this.listener = listener;
    }

    /**
     * Returns the adapter's own data list rather than a copy, so changes made through it change
     * the rows.
     */
    public List<UniLinkageMessageInfo> getDataList() {
        return data;
    }

    @Override
    public void bindView(ViewHolder holder, UniLinkageMessageInfo item, final int position, ViewGroup parent) {
        ((TextView) holder.findView(R.id.linkage_name)).setText(item.getName());
        ((TextView) holder.findView(R.id.linkage_time)).setText(DateUtils.format(item.getTime(), "HH:mm:ss"));
        holder.findView(R.id.linkage_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound, so the listener gets the index the row
                // had at its last bind.
                listener.onItemAction(position);
            }
        });
    }
}
