/*
 * Shows one row per weekday, each with the day's name and a TimeBlockBar marking that day's time
 * slices. The constructor fills the period list in enum order and adds every period to the slice
 * map with a null value, so each day has a row before any data arrives. setSlices replaces the
 * map's contents. Each row turns its TimeSlice begin and end strings into TimeRange values through
 * PasswordFilterHelper.parseTime before drawing.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.entity.TimeRange;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.devicemodule.devicemanager.helper.PasswordFilterHelper;
import com.mm.android.devicemodule.devicemanager.views.TimeBlockBar;
import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * A null value means the day has no slices and gets an empty bar. getCount uses this map's
     * size, while getItem and getView use position to index the periods list, so the two need to
     * cover the same periods.
     */
    private HashMap<InterfaceConstant.Period, List<TimeSlice>> slices;
    /**
     * Enum declaration order, fixed after construction, which sets the row order.
     */
    private List<InterfaceConstant.Period> periods;

    public PeriodAdapter(Activity activity) {
        this.activity = activity;
        slices = new HashMap<InterfaceConstant.Period, List<TimeSlice>>();
        periods = new ArrayList<InterfaceConstant.Period>();
        for (int i = 0; i < InterfaceConstant.Period.values().length; i++) {
            periods.add(InterfaceConstant.Period.values()[i]);
            slices.put(InterfaceConstant.Period.values()[i], null);
        }
    }

    /**
     * A slice is trimmed only when both its begin and end contain "T". Every "T" is removed and
     * the first four characters are kept, so "T083000" becomes "0830". If only one end has a "T",
     * both are left as they are.
     */
    private ArrayList<TimeRange> convertSlices(List<TimeSlice> slices) {
        ArrayList<TimeRange> timeRangeList = new ArrayList<TimeRange>();
        for (TimeSlice timeSlice : slices) {
            String beginTime = timeSlice.getBeginTime();
            String endTime = timeSlice.getEndTime();
            if (beginTime.contains("T") && endTime.contains("T")) {
                beginTime = beginTime.replace("T", "");
                beginTime = beginTime.substring(0, 4);
                endTime = endTime.replace("T", "");
                endTime = endTime.substring(0, 4);
            }
            // Each pair is parsed and added as one TimeRange, keeping the input order.
            long beginTimeL = PasswordFilterHelper.parseTime(beginTime);
            long endTimeL = PasswordFilterHelper.parseTime(endTime);
            TimeRange timeRange = new TimeRange(beginTimeL, endTimeL);
            timeRangeList.add(timeRange);
        }
        return timeRangeList;
    }

    /**
     * Clears the map and then copies the new entries in. A period missing from the argument loses
     * its row, and getCount shrinks. This method does not call notifyDataSetChanged.
     */
    public void setSlices(Map<InterfaceConstant.Period, List<TimeSlice>> slices) {
        this.slices.clear();
        this.slices.putAll(slices);
    }

    @Override
    public int getCount() {
        return this.slices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.slices.get(this.periods.get(position));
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_period_list, null);
            holder.dayText = (TextView) convertView.findViewById(R.id.week_day);
            holder.blockBar = (TimeBlockBar) convertView.findViewById(R.id.time_block_bar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String period = "";
        // The final else gives any period not matched above the Sunday label.
        if (this.periods.get(position) == InterfaceConstant.Period.Monday) {
            period = activity.getResources().getString(R.string.device_manager_monday);
        } else if (this.periods.get(position) == InterfaceConstant.Period.Tuesday) {
            period = activity.getResources().getString(R.string.device_manager_tuesday);
        } else if (this.periods.get(position) == InterfaceConstant.Period.Wednesday) {
            period = activity.getResources().getString(R.string.device_manager_wednesday);
        } else if (this.periods.get(position) == InterfaceConstant.Period.Thursday) {
            period = activity.getResources().getString(R.string.device_manager_thursday);
        } else if (this.periods.get(position) == InterfaceConstant.Period.Friday) {
            period = activity.getResources().getString(R.string.device_manager_friday);
        } else if (this.periods.get(position) == InterfaceConstant.Period.Saturday) {
            period = activity.getResources().getString(R.string.device_manager_saturday);
        } else if (this.periods.get(position) == InterfaceConstant.Period.Sunday) {
            period = activity.getResources().getString(R.string.device_manager_sunday);
        } else {
            period = activity.getResources().getString(R.string.device_manager_sunday);
        }
        holder.dayText.setText(period);
        List<TimeSlice> slices = this.slices.get(periods.get(position));
        if (slices != null) {
            // The bar is reset to scale 1 and progress 0 only when this period has slices;
            // otherwise its ranges are cleared.
            ArrayList<TimeRange> timeRanges = convertSlices(slices);
            holder.blockBar.setClipRects(timeRanges);
            holder.blockBar.setScale(1);
            holder.blockBar.setProgress(0);
        } else {
            // An empty list clears the blocks a recycled row drew for another day. Scale and
            // progress are left unchanged on this path.
            holder.blockBar.setClipRects(new ArrayList<TimeRange>());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView dayText;
        TimeBlockBar blockBar;
    }
}
