/*
 * Keeps its own copy of the caller's list. Each position's item is bound to a RollItem along with
 * the one click listener set on the adapter. setData replaces the whole list and redraws every
 * row.
 */
package com.mm.android.mobilecommon.widget.roll;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of an LcRecyclerView: a list of data items, each shown by a RollItem, whose taps go
 * to one listener.
 */
public abstract class RollAdapter<DATA> extends RecyclerView.Adapter<RollItem<DATA>> {
    protected final Context context;
    private final List<DATA> data = new ArrayList<>();
    private RollItem.ItemClickListener itemClickListener;

    public RollAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(RollItem.ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setData(List<DATA> items) {
        data.clear();
        // A null list just empties the adapter.
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public DATA getItem(int position) {
        // Positions at or past the end give null rather than an exception.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RollItem<DATA> holder, int position) {
        // The listener is handed over on each bind, so a listener set after rows are shown reaches
        // those rows only when they are bound again.
        holder.bind(data.get(position), position, itemClickListener);
    }
}
