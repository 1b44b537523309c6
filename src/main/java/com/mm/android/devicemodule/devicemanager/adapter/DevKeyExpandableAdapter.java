/*
 * Feeds an ExpandableListView with key groups and their keys. Each DevKeyGroupInfo is a group, and
 * its getDevKeyInfos list holds that group's children. Child rows show a forward arrow and accept
 * taps based on one flag, computed once from the default channel in the constructor, combined with
 * each key's manager status. The group list is held by reference. setGroups refills it in place
 * and does not call notifyDataSetChanged.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.entity.DevKeyGroupInfo;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.things.DevKeyInfo;

import java.util.List;

public class DevKeyExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<DevKeyGroupInfo> groups;
    /**
     * Set only in the constructor from DeviceStateChecker.isSeniorConfigurable on the default
     * channel, so it stays fixed for the adapter's lifetime.
     */
    private boolean editable = false;

    public DevKeyExpandableAdapter(Context context, List<DevKeyGroupInfo> groups, DHChannel defaultChannel) {
        this.context = context;
        this.groups = groups;
        editable = DeviceStateChecker.isSeniorConfigurable(defaultChannel);
    }

    /**
     * Returns null for a null list or a position outside 0..size-1. For example, position 3 on a
     * three-group list gives null, which getGroupView turns into an empty title and the password
     * icon.
     */
    public DevKeyGroupInfo findGroup(int groupPosition) {
        DevKeyGroupInfo devKeyGroupInfo = null;
        if (groups != null && groupPosition >= 0 && groupPosition < groups.size()) {
            devKeyGroupInfo = groups.get(groupPosition);
        }
        return devKeyGroupInfo;
    }

    /**
     * Checks only for a null list or a null group entry. Both positions go straight to List.get,
     * so they must be in range.
     */
    public DevKeyInfo findChild(int groupPosition, int childPosition) {
        DevKeyInfo devKeyInfo = null;
        if (groups != null && groups.get(groupPosition) != null) {
            devKeyInfo = groups.get(groupPosition).getDevKeyInfos().get(childPosition);
        }
        return devKeyInfo;
    }

    /**
     * Keeps the same list object and swaps its contents. If the adapter was built with a null
     * list, the call does nothing.
     */
    public void setGroups(List<DevKeyGroupInfo> groups) {
        if (this.groups != null) {
            this.groups.clear();
            this.groups.addAll(groups);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return findChild(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just the positions, so id 2 always means the third child of its group,
        // whichever key sits there.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A holder is created and tagged only for a fresh row. A recycled row reuses its tagged
        // holder, so every field below is reset on both paths.
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_key_list_child, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        DevKeyInfo keyInfo = findChild(groupPosition, childPosition);
        holder.titleText.setText(keyInfo != null ? keyInfo.getName() : "");
        // Shows the hijack-key text only for keys flagged as hijack alarms. Otherwise, including
        // for a null key, it is blanked so a recycled row drops an old label.
        holder.hijackText.setText(keyInfo != null ? keyInfo.isHijackAlarm() ? context.getText(R.string.device_manager_hijack_key) : "" : "");
        // The arrow shows when the adapter is editable and the key is not a manager key. A null
        // key also gets the arrow when editable, although isChildSelectable returns false for it.
        if ((keyInfo == null || !keyInfo.isManager()) && editable) {
            holder.subText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mobile_common_icon_nextarrow, 0);
        } else {
            holder.subText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero for a null list or a null group entry. Otherwise it is the size of that group's key
        // list.
        return (groups != null && groups.get(groupPosition) != null ? groups.get(groupPosition).getDevKeyInfos().size() : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return findGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return (groups != null ? groups.size() : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_key_list_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        DevKeyGroupInfo keyGroupInfo = findGroup(groupPosition);
        holder.titleText.setText(keyGroupInfo != null ? keyGroupInfo.getGroupName() : "");

        // The password icon covers a null group and any type other than card, fingerprint or face.
        int groupIcon = R.drawable.key_icon_password;
        if (keyGroupInfo != null) {
            switch (keyGroupInfo.getGroupType()) {
                case card:
                    groupIcon = R.drawable.key_icon_card;
                    break;
                case fingerPrint:
                    groupIcon = R.drawable.key_icon_fingerprint;
                    break;
                case face:
                    groupIcon = R.drawable.key_icon_face;
                    break;
                case password:
                default:
                    groupIcon = R.drawable.key_icon_password;
                    break;
            }
        }

        // Draws the chosen icon to the left of the group title.
        holder.titleText.setCompoundDrawablesWithIntrinsicBounds(groupIcon, 0, 0, 0);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        DevKeyInfo keyInfo = findChild(groupPosition, childPosition);
        // Only non-manager keys in an editable adapter can be clicked. Manager keys and null
        // children never can.
        return (keyInfo != null && !keyInfo.isManager() && editable);
    }

    static class GroupViewHolder {
        TextView titleText;

        public GroupViewHolder(View itemView) {
            this.titleText = (TextView) itemView.findViewById(R.id.tv_group_title);
        }
    }

    static class ChildViewHolder {
        TextView titleText;
        TextView hijackText;
        TextView subText;

        public ChildViewHolder(View itemView) {
            this.titleText = (TextView) itemView.findViewById(R.id.tv_child_title);
            this.hijackText = (TextView) itemView.findViewById(R.id.tv_child_hijack);
            this.subText = (TextView) itemView.findViewById(R.id.tv_sub);
        }
    }
}
