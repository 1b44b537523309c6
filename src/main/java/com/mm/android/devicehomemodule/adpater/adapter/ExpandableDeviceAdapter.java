/*
 * Adapts a copied list of DataInfo to an ExpandableListView. A group is a DHIot or a DHDevice. A
 * device's children are built on each call from its channels, when it has more than one, followed
 * by its accessories. The adapter keeps its own expanded flag per group, flipped by the arrow, and
 * reports each flip to the listener, which performs the expand or collapse. setData resets every
 * flag to collapsed.
 */
package com.mm.android.devicehomemodule.adpater.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mm.android.devicehomemodule.R;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHIot;

import java.util.ArrayList;
import java.util.List;

/**
 * The device management list: a group per IoT item or device; a device with several channels or
 * with accessories has them as children, shown or hidden by the group's arrow.
 */
public class ExpandableDeviceAdapter extends BaseExpandableListAdapter {
    public interface ExpandableAdapterListener {
        /** True collapses the group, false expands it. */
        void setGroupExpanded(int position, boolean isCollapsed);
    }

    private final Context context;
    private final int groupLayout;
    private final int childLayout;
    private List<DataInfo> groups = new ArrayList<>();
    private final List<Boolean> expanded = new ArrayList<>();
    private ExpandableAdapterListener listener;

    public ExpandableDeviceAdapter(Context context, int groupLayout, int childLayout) {
        this.context = context;
        this.groupLayout = groupLayout;
        this.childLayout = childLayout;
    }

    public void setData(List<DataInfo> data) {
        // The list is copied, so later changes to the caller's list are not seen until setData is
        // called again.
        groups = new ArrayList<>(data);
        expanded.clear();
        for (int i = 0; i < groups.size(); i++) {
            expanded.add(false);
        }
    }

    public void setListener(ExpandableAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilt on every call rather than cached, so counts and children follow the device's current
     * channels and accessories. Example: a device with 1 channel and 2 accessories has 2 children,
     * the accessories; one with 4 channels and no accessories has 4.
     */
    private List<DataInfo> children(int groupPosition) {
        List<DataInfo> children = new ArrayList<>();
        DataInfo group = groups.get(groupPosition);
        if (group instanceof DHDevice) {
            DHDevice device = (DHDevice) group;
            // A single channel adds no child row; only two or more are listed.
            if (device.getChannels() != null && device.getChannels().size() > 1) {
                children.addAll(device.getChannels());
            }
            if (device.getAps() != null) {
                children.addAll(device.getAps());
            }
        }
        return children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public DataInfo getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public DataInfo getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so the list cannot rely on ids across data
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(groupLayout, parent, false);
        DataInfo group = groups.get(groupPosition);
        ((TextView) row.findViewById(R.id.device_name)).setText(group instanceof DHIot ? ((DHIot) group).getName() : ((DHDevice) group).getName());
        View arrow = row.findViewById(R.id.device_expand_iv);
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not it has an
        // arrow.
        arrow.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.INVISIBLE);
        arrow.setSelected(isExpanded);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag, not isExpanded, decides the direction: true means the group was
                // open, so true is sent as collapse and the flag flips to false.
                boolean collapse = expanded.get(groupPosition);
                expanded.set(groupPosition, !collapse);
                if (listener != null) {
                    listener.setGroupExpanded(groupPosition, collapse);
                }
            }
        });
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(childLayout, parent, false);
        DataInfo child = getChild(groupPosition, childPosition);
        ((TextView) row.findViewById(R.id.device_name)).setText(child instanceof DHChannel ? ((DHChannel) child).getChannelName() : ((DHAp) child).getApName());
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
