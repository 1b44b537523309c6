/*
 * Serves list-adapter rows. get inflates a new row and stores the holder in the row's tag when no
 * recycled view is passed. Otherwise it reads the holder back from the tag. findView caches
 * findViewById results per id in a SparseArray.
 */
package com.mm.android.mobilecommon.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private View view;
    private SparseArray<View> views;

    public static ViewHolder get(int res, View view, Context context, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            View v = LayoutInflater.from(context).inflate(res, parent, false);
            v.setTag(holder);
            holder.view = v;
            holder.views = new SparseArray<>();
        } else {
            // A recycled view must have been created by get; otherwise its tag is not a
            // ViewHolder.
            holder = (ViewHolder) view.getTag();
        }
        return holder;
    }

    public View getView() {
        return view;
    }

    public View findView(int id) {
        // A SparseArray miss returns null, which triggers a lookup in the row view.
        View v = views.get(id);
        if (v == null) {
            v = view.findViewById(id);
            views.put(id, v);
        }
        return v;
    }
}
