/*
 * Drives the group edit list from a list of groups handed in by the caller. setData keeps that
 * list itself, getView binds each row's name and tick, and a tap on the tick flips the group's own
 * selected flag. The selection therefore lives in the data, not in the views, and the listener is
 * told after each flip so the page can read the new selection from the groups.
 */
package com.mm.android.devicehomemodule.p_group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicehomemodule.R;
import com.mm.android.mobilecommon.entity.device.DHGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the group edit page: a tick, the name and the drag handle. Ticking a row changes
 * its group's selection and tells the listener.
 */
public class GroupAdapter extends BaseAdapter {
    public interface AdapterListener {
        void onSelectionChanged();
    }

    private final Context context;
    /**
     * Starts empty, so the count is 0 before setData; setData keeps the caller's list, so changes
     * to it show on the next redraw.
     */
    private List<DHGroup> groups = new ArrayList<>();
    private AdapterListener listener;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<DHGroup> groups) {
        this.groups = groups;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public DHGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the group ids, so an id follows its group when rows move.
        return groups.get(position).getGroupId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when given one; the name, tick state and click listener are all
        // set again below, so nothing from an earlier group stays.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.group_edited_item, parent, false);
        final DHGroup group = groups.get(position);
        ((TextView) row.findViewById(R.id.group_name)).setText(group.getGroupName());
        final ImageView check = row.findViewById(R.id.group_check_iv);
        check.setSelected(group.isSelected());
        // A new listener on every bind captures this row's group and replaces the listener from
        // the row's earlier use.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group.setSelected(!group.isSelected());
                check.setSelected(group.isSelected());
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
        return row;
    }
}
