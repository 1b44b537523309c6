/*
 * Binds each RelateChimeInfo row to a layout that shows its bell name and a cancel label, and
 * hands that row's entry to the OnChimeCancelListener given at construction when the label is
 * tapped. CommonAdapter handles inflation and recycling and calls bindView for each row.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.RelateChimeInfo;

import java.util.List;

public class ChimeAdapter extends CommonAdapter<RelateChimeInfo> {

    /**
     * Called on every cancel tap with no null check, so it has to be non-null whenever rows can be
     * tapped.
     */
    private OnChimeCancelListener listener;

    public ChimeAdapter(int layoutId, List<RelateChimeInfo> items, Context context, OnChimeCancelListener listener) {
        super(layoutId, items, context);
        this.listener = listener;
    }

    @Override
    public void bindView(ViewHolder holder, final RelateChimeInfo info, final int position, ViewGroup parent) {
        TextView name = (TextView) holder.findView(R.id.chime_item_name);
        TextView cancel = (TextView) holder.findView(R.id.chime_item_cancel);
        name.setText(info.getBellName());
        // A fresh listener is attached on each bind, so a recycled row reports the item it shows
        // now rather than the one it was first built for.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChimeCancel(info);
            }
        });
    }

    public interface OnChimeCancelListener {
        void onChimeCancel(RelateChimeInfo info);
    }
}
