package com.mm.android.mobilecommon.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mm.android.mobilecommon.common.ViewHolder;

import java.util.List;

/**
 * A ListView adapter over a list, each row inflated from one layout and filled by bindView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final int layoutId;
    private final List<T> data;

    public BaseListAdapter(int layoutId, List<T> data, Context context) {
        this.layoutId = layoutId;
        this.data = data;
        this.context = context;
    }

    public abstract void bindView(ViewHolder holder, T item, int position, ViewGroup parent);

    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    public void addData(List<T> list) {
        data.addAll(list);
    }

    public void clearData() {
        data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /** The item at position, or null outside the list (e.g. a header row's position). */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(layoutId, convertView, context, parent);
        bindView(holder, data.get(position), position, parent);
        return holder.getView();
    }
}
