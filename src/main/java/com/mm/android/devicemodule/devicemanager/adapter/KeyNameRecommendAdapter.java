/*
 * Shows a grid of suggested key names. Each cell shows the localized string for one string
 * resource id from the given array. getItem returns that id itself, boxed as an Integer. getValues
 * returns the same array, so callers can map a clicked position back to its id.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.devicemodule.R;

public class KeyNameRecommendAdapter extends BaseAdapter {

    private Context context;
    /**
     * String resource ids, one per cell. The array's length sets the cell count.
     */
    private int[] values;

    public KeyNameRecommendAdapter(Context context, int[] values) {
        this.context = context;
        this.values = values;
    }

    public int[] getValues() {
        return this.values;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_key_name_recommend_grid, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A fresh row's holder is tagged empty, and the text view is looked up here on every call.
        // Fresh and recycled rows both get it set before the text is written.
        holder.nameText = (TextView) convertView.findViewById(R.id.key_edit_name_recommend);
        holder.nameText.setText(context.getString(values[position]));
        return convertView;
    }

    private class ViewHolder {
        TextView nameText;
    }
}
