/*
 * A RecyclerView adapter over a list of groups owned by the caller. Each row is a TextView showing
 * a group name, marked selected when its position matches selectedPosition, which starts at 0. A
 * tap moves the selection, redraws every row, then passes the tapped group and its position to the
 * listener.
 */
package com.mm.android.devicehomemodule.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.devicehomemodule.R;
import com.mm.android.mobilecommon.entity.device.DHGroup;

import java.util.List;

/**
 * The group tabs of the home page's indicator: one name per group, the selected one marked; a
 * tap selects the group and tells the listener.
 */
public class GroupAdapterCallbacks extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface GroupItemClickListener {
        void onGroupItemClick(View view, DHGroup group, int groupPosition);
    }

    private final Context context;
    private final List<DHGroup> groups;
    private GroupItemClickListener listener;
    /**
     * Not checked against the list size; a position past the end simply marks no row.
     */
    private int selectedPosition;

    public GroupAdapterCallbacks(Context context, List<DHGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setOnItemClickListener(GroupItemClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The whole list is redrawn so the old row loses its mark as the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_pager_indicator_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView name = (TextView) holder.itemView;
        name.setText(groups.get(position).getGroupName());
        name.setSelected(position == selectedPosition);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at tap time, since the row may have moved
                // after it was bound.
                int at = holder.getAdapterPosition();
                setSelectedPosition(at);
                if (listener != null) {
                    listener.onGroupItemClick(v, groups.get(at), at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
