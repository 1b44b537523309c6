package com.mm.android.mobilecommon.base.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.common.ViewHolder;

import java.util.List;

/**
 * A list adapter over a list that the page fills and empties: subclasses fill a row in convert.
 */
public abstract class BaseListAdapter<T> extends CommonAdapter<T> {

    public BaseListAdapter(int layoutId, List<T> data, Context context) {
        super(layoutId, data, context);
    }

    public abstract void convert(ViewHolder holder, T item, int position, ViewGroup parent);

    @Override
    public void bindView(ViewHolder holder, T item, int position, ViewGroup parent) {
        convert(holder, item, position, parent);
    }

    public List<T> getData() {
        return data;
    }

    public void addData(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
    }

    public void clearData() {
        data.clear();
    }
}
