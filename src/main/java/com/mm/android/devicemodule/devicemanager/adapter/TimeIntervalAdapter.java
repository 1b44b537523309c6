/*
 * Rows show the "no interval" text for 0 and a seconds string for any other value. The tick
 * follows selectedPosition, which callers set by position or by value, and every change redraws
 * the list.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;

import java.util.List;

/**
 * The intervals between two alarms (seconds; 0 = none), the selected one ticked.
 */
public class TimeIntervalAdapter extends CommonAdapter<Integer> {
    /**
     * -1 means no row is ticked, since no position equals it.
     */
    private int selectedPosition = -1;

    public TimeIntervalAdapter(List<Integer> intervals, Context context) {
        super(R.layout.item_time_interval, intervals, context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Selects the row of the interval (none when it is not offered). */
    public void setSelectedValue(int interval) {
        // indexOf compares boxed Integers with equals, and an interval missing from data gives -1,
        // which clears the tick. Example: with data [0, 30, 60], 30 selects position 1.
        setSelectedPosition(data.indexOf(interval));
    }

    @Override
    public void bindView(ViewHolder holder, Integer interval, int position, ViewGroup parent) {
        TextView text = (TextView) holder.findView(R.id.time_interval_text);
        text.setText(interval == 0 ? context.getString(R.string.device_manager_no_interval) : context.getString(R.string.device_manager_seconds, interval));
        holder.findView(R.id.time_interval_check).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
    }
}
