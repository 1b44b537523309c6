/*
 * Lists type names as text rows and marks the one row whose name equals the selected key.
 */
package com.mm.android.deviceaddmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.mobilecommon.widget.roll.RollAdapter;
import com.mm.android.mobilecommon.widget.roll.RollItem;

/**
 * The type tabs; the selected one is marked.
 */
public class RightTabAdapter extends RollAdapter<String> {
    /**
     * Key of the marked tab; while it is null no row is marked.
     */
    private String selected;

    public RightTabAdapter(Context context) {
        super(context);
    }

    public void setSelected(String key) {
        selected = key;
        // Rebinds every row, so the old tab loses its mark and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public RollItem<String> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.device_add_type_tab_item, parent, false);
        return new RollItem<String>(view) {
            @Override
            protected void show(String key) {
                ((TextView) itemView).setText(key);
                // Matching is by string content through equals; a null selected matches no row.
                itemView.setSelected(key.equals(selected));
            }
        };
    }
}
