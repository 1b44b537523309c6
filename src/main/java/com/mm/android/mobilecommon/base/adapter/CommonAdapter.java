package com.mm.android.mobilecommon.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mm.android.mobilecommon.common.ViewHolder;

import java.util.List;

/**
 * A list adapter whose rows are one layout: subclasses fill a row's views in bindView.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final int layoutId;
    protected List<T> data;
    protected Context context;

    public CommonAdapter(int layoutId, List<T> data, Context context) {
        this.layoutId = layoutId;
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(layoutId, convertView, context, parent);
        bindView(holder, getItem(position), position, parent);
        return holder.getView();
    }

    public void clearData() {
        data.clear();
    }

    /** Appends the items (none for null); the caller notifies the list. */
    public void addData(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
    }

    /** Shows this list itself from now on; the caller notifies the list. */
    public void setData(List<T> items) {
        data = items;
    }

    /** Shows these items instead (none for null); the caller notifies the list. */
    public void updateItems(List<T> items) {
        data.clear();
        addData(items);
    }

    public abstract void bindView(ViewHolder holder, T item, int position, ViewGroup parent);
}
