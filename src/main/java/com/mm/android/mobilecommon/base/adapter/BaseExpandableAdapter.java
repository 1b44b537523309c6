package com.mm.android.mobilecommon.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.mm.android.mobilecommon.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * An ExpandableListView adapter over groups G whose children C the subclass names (getChildren);
 * groups and children are inflated from one layout each and filled by the bind methods.
 */
public abstract class BaseExpandableAdapter<G, C> extends BaseExpandableListAdapter {
    protected final Context context;
    protected final List<G> groups = new ArrayList<>();
    private final List<G> items = new ArrayList<>();
    private final int groupLayout;
    private final int childLayout;

    public BaseExpandableAdapter(Context context, int groupLayout, int childLayout) {
        this.context = context;
        this.groupLayout = groupLayout;
        this.childLayout = childLayout;
    }

    protected abstract List getChildren(int indexGroup);

    protected abstract void bindChildView(ViewHolder holder, C child, int indexGroup, int indexItem, boolean isLastChild, ViewGroup parent);

    protected abstract void bindGroupView(ViewHolder holder, G group, int indexGroup, boolean isExpanded, ViewGroup parent);

    /** Takes the groups; refreshItems shows them. */
    public void setItems(List<G> list) {
        items.clear();
        items.addAll(list);
    }

    public void refreshItems() {
        groups.clear();
        groups.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List children = getChildren(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public G getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    @SuppressWarnings("unchecked")
    public C getChild(int groupPosition, int childPosition) {
        return (C) getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(groupLayout, convertView, context, parent);
        bindGroupView(holder, groups.get(groupPosition), groupPosition, isExpanded, parent);
        return holder.getView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(childLayout, convertView, context, parent);
        bindChildView(holder, getChild(groupPosition, childPosition), groupPosition, childPosition, isLastChild, parent);
        return holder.getView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
