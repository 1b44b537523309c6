/*
 * Shows chimes as rows the user can tick on or off, keeping the ticked ones in a list that is
 * created on the first tap. Each tap toggles that chime in the list, hands the whole list to the
 * SelectionListener and rebinds every row. Each check mark is therefore redrawn from the list
 * rather than from the tapped view.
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
import com.mm.android.mobilecommon.entity.RelateChimeInfo;

import java.util.ArrayList;
import java.util.List;

public class RelateChimeAdapter extends CommonAdapter<RelateChimeInfo> {
    private RelateChimeAdapter.SelectionListener listener;
    /**
     * Stays null until the first tap; bindView treats null as nothing selected.
     */
    private List<RelateChimeInfo> selectedItems;

    public RelateChimeAdapter(int layoutRes, List<RelateChimeInfo> list, Context context, RelateChimeAdapter.SelectionListener listener) {
        super(layoutRes, list, context);
        this.listener = listener;
    }

    @Override
    public void bindView(ViewHolder holder, final RelateChimeInfo info, int position, ViewGroup parent) {
        RelativeLayout rl = (RelativeLayout) holder.findView(R.id.common_item_rl);
        TextView tv = (TextView) holder.findView(R.id.common_item_name_tv);
        final ImageView iv = (ImageView) holder.findView(R.id.common_item_checked_iv);
        tv.setText(info.getBellName());

        // The check mark follows the selection list, so recycled rows show the state of their own
        // chime.
        iv.setSelected(selectedItems != null && selectedItems.contains(info));
        if (iv.isSelected()) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.INVISIBLE);
        }

        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems == null) {
                    selectedItems = new ArrayList<>();
                }

                // Membership uses the list's contains and remove, so RelateChimeInfo equality
                // decides whether a tap adds or removes the chime.
                if (selectedItems.contains(info)) {
                    iv.setSelected(false);
                    selectedItems.remove(info);
                } else {
                    iv.setSelected(true);
                    selectedItems.add(info);
                }

                // The listener receives the adapter's own list, not a copy, so later taps change
                // what it holds.
                listener.onSelectionChanged(selectedItems);
                RelateChimeAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public interface SelectionListener {
        void onSelectionChanged(List<RelateChimeInfo> selected);
    }
}
