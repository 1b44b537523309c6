/*
 * Lists time slices as begin-end ranges in 24-hour hour:minute form, with a divider under every
 * row except the last.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.helper.PasswordFilterHelper;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.Calendar;
import java.util.List;

public class TimeSliceAdapter extends CommonAdapter<TimeSlice> {
    public TimeSliceAdapter(List<TimeSlice> list, Context context) {
        super(R.layout.item_time_list, list, context);
    }

    @Override
    public void bindView(ViewHolder holder, TimeSlice data, int position, ViewGroup parent) {
        TextView time = (TextView) holder.findView(R.id.time);
        View divider = holder.findView(R.id.divider);

        if (null != data) {
            // Only the hour and minute of each converted Calendar are read, so any date part of
            // the slice is dropped from the text.
            Calendar begin = PasswordFilterHelper.toCalendar(data.getBeginTime());
            Calendar end = PasswordFilterHelper.toCalendar(data.getEndTime());

            // Zero-padding to two digits makes a slice from 9:05 to 17:30 read 09:05-17:30.
            String beginStr = String.format("%02d", begin.get(Calendar.HOUR_OF_DAY))
                    + ":" + String.format("%02d", begin.get(Calendar.MINUTE));
            String endStr = String.format("%02d", end.get(Calendar.HOUR_OF_DAY))
                    + ":" + String.format("%02d", end.get(Calendar.MINUTE));

            time.setText(beginStr + "-" + endStr);
            // Compared with getCount on each bind, so after the list grows, the former last row
            // shows its divider again once it is rebound.
            if (position == getCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }
}
