/*
 * Backs an expandable list of AP key groups: each group row shows a group title and each child row
 * shows one key's title. Every row lookup goes through getGroupEntity or getChildEntity, which
 * return null instead of throwing when the list is absent. The bind methods then show an empty
 * title for a null entry. The group list is shared state: the constructor keeps the caller's list
 * object, and setGroups later replaces its contents in place.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.entity.ApKeyGroupInfo;
import com.mm.android.devicemodule.devicemanager.entity.ApKeyInfo;

import java.util.ArrayList;
import java.util.List;

public class ApKeyExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * May be null until setGroups receives a non-null list; getGroupCount then reports 0 and every
     * lookup returns null.
     */
    private List<ApKeyGroupInfo> groups;
    private Context context;

    /**
     * Returns null when there is no group list or the group at groupPosition is null; otherwise
     * the group itself resolves childPosition through getKey.
     */
    public ApKeyInfo getChildEntity(int groupPosition, int childPosition) {
        ApKeyInfo childEntity;
        if (groups!=null && groups.get(groupPosition)!=null) {
            childEntity = groups.get(groupPosition).getKey(childPosition);
        } else {
            childEntity = null;
        }
        return childEntity;
    }

    /**
     * Checks the range so that getGroup and getGroupView get null for a position outside
     * 0..size-1; for example, position 3 in a two-group list yields null.
     */
    public ApKeyGroupInfo getGroupEntity(int groupPosition) {
        ApKeyGroupInfo groupEntity;
        if (groups==null||groupPosition<0||groupPosition>=groups.size()) {
            groupEntity = null;
        } else {
            groupEntity = groups.get(groupPosition);
        }
        return groupEntity;
    }

    /**
     * Creates a backing list only on the first non-null call. Later calls copy the entries into
     * the existing list rather than swapping the reference.
     */
    public void setGroups(List<ApKeyGroupInfo> groups) {
        if (this.groups == null && groups != null) {
            this.groups = new ArrayList<>();
        }
        // Passing the same list object back is skipped; clearing it first would empty the source
        // and copy nothing.
        if (this.groups != groups) {
            this.groups.clear();
            this.groups.addAll(groups);
        }
    }

    /**
     * The list is stored as given, so a later setGroups clears and refills this same caller-owned
     * list object.
     */
    public ApKeyExpandableAdapter(Context context, List<ApKeyGroupInfo> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildEntity(groupPosition,childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions, so the same id repeats in every group; hasStableIds
        // returning false keeps the widget from relying on them.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        // A fresh row is inflated and given a holder stored in its tag; a recycled row reuses that
        // holder, so the findViewById lookups run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ap_key_list_child, null);
            childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        ApKeyInfo childEntity =getChildEntity(groupPosition, childPosition);
        // Recycled rows are always overwritten, with an empty string for a missing key, so no
        // stale title stays on screen.
        childViewHolder.childTitle.setText((childEntity!=null)?childEntity.getTitle():"");
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // A null list or a null group counts as zero children.
        if (groups != null && groups.get(groupPosition) != null) {
            count = groups.get(groupPosition).getKeyCount();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupEntity(groupPosition);
    }

    @Override
    public int getGroupCount() {
        int count;
        if (groups != null) {
            count = groups.size();
        } else {
            count = 0;
        }
        return count;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ap_key_list_group, null);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);

        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        ApKeyGroupInfo groupEntity = getGroupEntity(groupPosition);
        groupViewHolder.groupTitle.setText((groupEntity!=null)?groupEntity.getTitle():"");
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, so they change whenever groups are added or removed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the title view of a child row so that rebinding a recycled row skips the lookup.
     */
    static class ChildViewHolder {
        TextView childTitle;

        public ChildViewHolder(View convertView) {
            childTitle = (TextView) convertView.findViewById(R.id.tv_child_title);
        }
    }

    static class GroupViewHolder {
        TextView groupTitle;

        public GroupViewHolder(View convertView) {
            groupTitle = (TextView) convertView.findViewById(R.id.tv_group_title);
        }
    }

}
