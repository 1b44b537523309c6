/*
 * Backs a wheel with a fixed array. getItemsCount is the array's length and getItemText turns an
 * element into text with String.valueOf. getItem puts that text into a row, and the two resource
 * ids, set before rows are built, decide the row's layout and which view in it holds the text.
 */
package com.mm.android.mobilecommon.widget.antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The items of a wheel, each shown as the text of an item layout (or a plain TextView). */
public class ArrayWheelAdapter<T> {
    private final Context context;
    private final T[] items;
    private int itemResource;
    private int itemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is. Otherwise itemResource 0 gives a bare TextView, and
        // any other id is inflated without being attached to parent.
        View view = convertView != null ? convertView
                : itemResource == 0 ? new TextView(context) : LayoutInflater.from(context).inflate(itemResource, parent, false);
        // With itemTextResource 0 the row itself must be the TextView; otherwise the text view is
        // looked up inside the row.
        TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        text.setText(getItemText(index));
        return view;
    }
}
