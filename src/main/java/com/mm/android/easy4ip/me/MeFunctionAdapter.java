/*
 * Binds each MeFunctionInfo to a me_function_item cell of a RecyclerView grid, putting the entry's
 * name and its icon into one TextView.
 */
package com.mm.android.easy4ip.me;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.entity.MeFunctionInfo;
import com.mm.android.mobilecommon.base.adapter.BaseRecyclerAdapter;
import com.mm.android.mobilecommon.base.adapter.RecyclerViewHolder;

/**
 * A cell of the Me tab's grids: the entry's icon above its name.
 */
public class MeFunctionAdapter extends BaseRecyclerAdapter<MeFunctionInfo> {

    public MeFunctionAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.me_function_item);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, MeFunctionInfo item, int position) {
        TextView nameView = (TextView) holder.findView(R.id.me_function_name);
        nameView.setText(item.getName());
        // The icon resource goes in the top slot, so it is drawn above the name at its intrinsic
        // size; the zeros leave the left, right and bottom slots empty.
        nameView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
    }
}
