/*
 * Fills a seven-column grid for one month: blank cells pad the start so day 1 lands under its
 * weekday, then one CalendarItem per day follows. setDate rebuilds the cells and drops the record
 * marks, so setRecordMask must be called again after each month change. getView turns each cell
 * into a centered TextView that is selected when marked and enabled only up to today, and it
 * reports taps by cell position, blanks included.
 */
package com.mm.android.playmodule.liveplaybackmix.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.liveplaybackmix.entity.CalendarItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month in a grid of seven columns (Sunday first): the days with records are marked, and the
 * days up to today can be picked.
 */
public class CalendarAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final Calendar calendar;
    private final List<CalendarItem> items = new ArrayList<>();
    private boolean[] recordMask;
    private OnItemClickListener listener;

    /** Shows the month of calendar (this month when null). */
    public CalendarAdapter(Context context, Calendar calendar) {
        this.context = context;
        // The passed calendar is cloned, so the adapter's later clear and set calls never change
        // the caller's object; getCalendar returns this internal copy.
        this.calendar = calendar == null ? Calendar.getInstance() : (Calendar) calendar.clone();
        setDate(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), 1);
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the month (0-based) of the year, its marks cleared. */
    public void setDate(int year, int month, int day) {
        // clear drops the time fields before set, so the held date is midnight of the given day.
        calendar.clear();
        calendar.set(year, month, day);
        recordMask = null;
        items.clear();
        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.SUNDAY is 1, so a month whose first day is a Wednesday (4) gets 3 blank cells.
        for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++) {
            items.add(new CalendarItem(null));
        }
        // getActualMaximum gives 28 to 31 for that month, for example 29 for February in a leap
        // year.
        for (int d = 1; d <= first.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            Calendar date = (Calendar) first.clone();
            date.set(Calendar.DAY_OF_MONTH, d);
            items.add(new CalendarItem(date));
        }
        notifyDataSetChanged();
    }

    /** mask[day - 1]: the day has records. */
    public void setRecordMask(boolean[] mask) {
        recordMask = mask;
        for (CalendarItem item : items) {
            Calendar date = item.getCalendar();
            // Days beyond the mask's length stay unmarked, so a 30-entry mask leaves day 31 false;
            // a null mask clears all marks.
            item.setHasRecord(date != null && mask != null && date.get(Calendar.DAY_OF_MONTH) <= mask.length
                    && mask[date.get(Calendar.DAY_OF_MONTH) - 1]);
        }
        notifyDataSetChanged();
    }

    public boolean isMaskEmpty() {
        // A null mask and an all-false mask both count as empty.
        for (int i = 0; recordMask != null && i < recordMask.length; i++) {
            if (recordMask[i]) {
                return false;
            }
        }
        return true;
    }

    /** A day up to today. */
    public boolean isSelectable(Calendar date) {
        return DateUtils.isBeforeToday(date) || DateUtils.isToday(date);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CalendarItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused and every property is set again, since it may still hold
        // another day's state.
        TextView day = convertView == null ? new TextView(context) : (TextView) convertView;
        day.setGravity(Gravity.CENTER);
        day.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.play_module_calendar_day_height));
        CalendarItem item = items.get(position);
        day.setText(item.getCalendar() == null ? "" : String.valueOf(item.getCalendar().get(Calendar.DAY_OF_MONTH)));
        day.setSelected(item.hasRecord());
        day.setEnabled(item.getCalendar() != null && isSelectable(item.getCalendar()));
        day.setBackgroundResource(R.drawable.play_module_calendar_day_bg);
        // The listener is read at click time, so one set after the views were built still gets
        // taps; position counts the blank cells too.
        day.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
        return day;
    }
}
