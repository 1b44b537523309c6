/*
 * Lists ring tones with a check mark on the selected one and keeps the selection exclusive.
 * Tapping a row marks every tone with the same getIndex as checked and all others unchecked,
 * redraws the list, and reports the tapped tone to the OnRingSelectedListener. The checked flags
 * live on the RingsInfo objects in the adapter's data list, so anyone holding that list sees the
 * same selection.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.RingsInfo;

import java.util.List;

public class RingsAdapter extends CommonAdapter<RingsInfo> {

    private OnRingSelectedListener listener;

    public RingsAdapter(int layoutId, List<RingsInfo> items, Context context, OnRingSelectedListener listener) {
        super(layoutId, items, context);
        this.listener = listener;
    }

    @Override
    public void bindView(ViewHolder holder, final RingsInfo rings, final int position, ViewGroup parent) {

        RelativeLayout commonRl = (RelativeLayout) holder.findView(R.id.common_item_rl);
        TextView nameTv = (TextView) holder.findView(R.id.common_item_name_tv);
        ImageView checkIv = (ImageView) holder.findView(R.id.common_item_checked_iv);

        nameTv.setText(rings.getRingsName());
        if (rings.isChecked()) {
            checkIv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check mark's space in the layout, so the row layout does not
            // shift between checked and unchecked.
            checkIv.setVisibility(View.INVISIBLE);
        }

        commonRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching uses the index value, not the object, so entries that share an index
                // are checked together.
                for (RingsInfo ringsInfo:data) {
                    if (ringsInfo.getIndex() == rings.getIndex()) {
                        ringsInfo.setChecked(true);
                    } else {
                        ringsInfo.setChecked(false);
                    }
                }
                notifyDataSetChanged();
                // Called without a null check, after the redraw has been requested.
                listener.onRingSelected(rings);
            }
        });
    }

    public interface OnRingSelectedListener {
        void onRingSelected(RingsInfo rings);
    }
}
