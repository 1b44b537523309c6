/*
 * Backs an ExpandableListView of accessories split into ApGroupInfo groups, using the header and
 * row layouts passed in. Each row's check state is read from its group's isChecked. A user toggle
 * goes to OnApCheckListener with a flat index that counts the accessories of all earlier groups,
 * matching setApChecked in GatewayModeConfigContract. The adapter stores no check state of its
 * own, so a toggle survives a redraw only if the listener's owner records it in the groups' ids.
 */
package com.mm.android.devicemodule.devicemainpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.devicemodule.devicemainpage.p_detail.entity.ApGroupInfo;
import com.mm.android.mobilecommon.entity.device.DHAp;

import java.util.ArrayList;
import java.util.List;

/** Accessories grouped by type, each with a check box; checks are reported by overall position. */
public class ModeApAdapter extends BaseExpandableListAdapter {
    public interface OnApCheckListener {
        void onApCheck(int position, boolean checked);
    }

    private final Context context;
    /**
     * Layout resources for headers and rows; the header needs group_name_tv, and the row needs
     * ap_name_tv, ap_icon_iv and ap_check_cb.
     */
    private final int groupLayout;
    private final int itemLayout;
    private final List<ApGroupInfo> groups = new ArrayList<>();
    private OnApCheckListener listener;

    public ModeApAdapter(Context context, int groupLayout, int itemLayout) {
        this.context = context;
        this.groupLayout = groupLayout;
        this.itemLayout = itemLayout;
    }

    public void setOnApCheckListener(OnApCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all groups and must not be given null; the list is redrawn only after
     * notifyDataSetChanged.
     */
    public void setGroups(List<ApGroupInfo> list) {
        groups.clear();
        groups.addAll(list);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getAps().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getAps().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat from group to group, and hasStableIds returns false so the list does
        // not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(groupLayout, parent, false);
        ((TextView) view.findViewById(R.id.group_name_tv)).setText(groups.get(groupPosition).getGroupName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
        DHAp ap = groups.get(groupPosition).getAps().get(childPosition);
        ((TextView) view.findViewById(R.id.ap_name_tv)).setText(ap.getApName());
        ((ImageView) view.findViewById(R.id.ap_icon_iv)).setImageResource(DeviceMainPageHelper.getApIconRes(ap.getApType()));
        CheckBox check = view.findViewById(R.id.ap_check_cb);
        // The listener is removed before setChecked, so restoring a recycled row's state does not
        // fire a false onApCheck for the row it showed before.
        check.setOnCheckedChangeListener(null);
        check.setChecked(groups.get(groupPosition).isChecked(ap));
        // Flat position is the child index plus the sizes of all earlier groups; with groups of 3
        // and 2 accessories, child 1 of group 1 gives 1 + 3 = 4.
        int position = childPosition;
        for (int i = 0; i < groupPosition; i++) {
            position += groups.get(i).getAps().size();
        }
        final int overall = position;
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (listener != null) {
                    listener.onApCheck(overall, checked);
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
