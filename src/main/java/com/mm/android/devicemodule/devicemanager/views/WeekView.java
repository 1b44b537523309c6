/*
 * Lays out one clickable label per InterfaceConstant.Period in a horizontal row and forwards each
 * tap as that period, without changing any state itself. Two looks are kept apart:
 * setSelectedPeriod recolours the one highlighted day, while markPeriod, unmarkPeriod and
 * setSelectedDays only toggle the underline. A day can therefore be highlighted and underlined at
 * once.
 */
package com.mm.android.devicemodule.devicemanager.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;

import java.util.List;

/**
 * The seven days in a row: the selected day is highlighted, a day with periods is marked
 * (underlined); a tap on a day goes to the OnItemClickListener.
 */
public class WeekView extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(InterfaceConstant.Period period);
    }

    private static final int[] NAMES = {R.string.device_manager_monday_short, R.string.device_manager_tuesday_short,
            R.string.device_manager_wednesday_short, R.string.device_manager_thursday_short, R.string.device_manager_friday_short,
            R.string.device_manager_saturday_short, R.string.device_manager_sunday_short};
    /**
     * Indexed by Period ordinal, as NAMES is, so every ordinal must fall within the seven slots.
     */
    private final TextView[] days = new TextView[7];
    private OnItemClickListener listener;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (final InterfaceConstant.Period period : InterfaceConstant.Period.values()) {
            TextView day = new TextView(context);
            day.setText(NAMES[period.ordinal()]);
            day.setGravity(Gravity.CENTER);
            day.setPadding(0, 24, 0, 24);
            // A tap only reports the period; the day is highlighted only when the listener calls
            // setSelectedPeriod.
            day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(period);
                    }
                }
            });
            days[period.ordinal()] = day;
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void markPeriod(InterfaceConstant.Period period) {
        // ORs in the underline bit so that other paint flags stay as they were; a second call has
        // no further effect.
        days[period.ordinal()].setPaintFlags(days[period.ordinal()].getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
    }

    public void unmarkPeriod(InterfaceConstant.Period period) {
        // Clears only the underline bit by ANDing with its complement.
        days[period.ordinal()].setPaintFlags(days[period.ordinal()].getPaintFlags() & ~android.graphics.Paint.UNDERLINE_TEXT_FLAG);
    }

    public void setSelectedPeriod(InterfaceConstant.Period period) {
        for (TextView day : days) {
            // Each label is compared by reference with the label at the period's ordinal, so
            // exactly one day ends up selected; ordinal 2 selects the third label and clears the
            // other six.
            day.setSelected(day == days[period.ordinal()]);
            day.setBackgroundColor(day.isSelected() ? Color.rgb(0x1E, 0x88, 0xE5) : Color.TRANSPARENT);
            day.setTextColor(day.isSelected() ? Color.WHITE : Color.rgb(0x22, 0x22, 0x22));
        }
    }

    /** Marks the days that have periods and unmarks the others. */
    public void setSelectedDays(List<InterfaceConstant.Period> periods) {
        // Walks every period, not only the listed ones, so a day missing from the list loses an
        // underline left by an earlier call.
        for (InterfaceConstant.Period period : InterfaceConstant.Period.values()) {
            if (periods.contains(period)) {
                markPeriod(period);
            } else {
                unmarkPeriod(period);
            }
        }
    }
}
