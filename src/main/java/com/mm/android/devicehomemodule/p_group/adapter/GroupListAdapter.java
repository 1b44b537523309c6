/*
 * Shows a list of name strings, one text row each, and reports taps by position through an
 * optional listener. setData swaps in the caller's list and does not itself notify the list.
 */
package com.mm.android.devicehomemodule.p_group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.devicehomemodule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of suggested group names; a tap hands the name's position on.
 */
public class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<String> names = new ArrayList<>();
    private GroupAdapterListener.OnChildClickListener listener;

    public GroupListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> names) {
        this.names = names;
    }

    public void setOnChildClickListener(GroupAdapterListener.OnChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root is cast to TextView in onBindViewHolder, so the row layout's root must
        // be the text view; an empty anonymous holder is enough because nothing else is looked up.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.group_name_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(names.get(position));
        // The position is read at tap time through getAdapterPosition, not the bound position, so
        // it follows moves made after binding; it can be RecyclerView.NO_POSITION while the row is
        // being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChildClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
