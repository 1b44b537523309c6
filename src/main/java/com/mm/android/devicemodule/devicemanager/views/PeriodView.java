/*
 * Builds seven day toggles in a horizontal row, all selected at first, and keeps the selection in
 * each TextView's own selected state rather than in a separate field. A tap flips one day and
 * reports the fresh selection to the change listener; getSelectedPeriods reads the state back in
 * Monday-to-Sunday order. The last-item listener is asked only when a tap would leave no day
 * selected.
 */
package com.mm.android.devicemodule.devicemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The seven weekdays in a row, each selected or not by a tap. Unselecting the last selected day
 * asks the OnLastItemCancelListener first, which may refuse it.
 */
public class PeriodView extends LinearLayout {
    public enum Period {Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday}

    public interface OnPeriodChangeListener {
        void onPeriodChange(List<Period> selectedPeriods);
    }

    public interface OnLastItemCancelListener {
        /** True lets the last day be unselected. */
        boolean onLastItemCancel(Period period);
    }

    private static final int[] NAMES = {R.string.device_manager_monday_short, R.string.device_manager_tuesday_short,
            R.string.device_manager_wednesday_short, R.string.device_manager_thursday_short, R.string.device_manager_friday_short,
            R.string.device_manager_saturday_short, R.string.device_manager_sunday_short};
    /**
     * One toggle per Period, indexed by ordinal; NAMES uses the same index for each day's label.
     */
    private final TextView[] days = new TextView[7];
    private OnPeriodChangeListener changeListener;
    private OnLastItemCancelListener lastItemCancelListener;

    public PeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (final Period period : Period.values()) {
            final TextView day = new TextView(context);
            day.setText(NAMES[period.ordinal()]);
            day.setGravity(Gravity.CENTER);
            // Padding is in raw pixels, not scaled by density.
            day.setPadding(0, 24, 0, 24);
            day.setBackgroundResource(R.drawable.device_period_day_bg);
            // Every day starts selected, so a fresh view reports all seven days until
            // setSelectedPeriods or a tap changes that.
            day.setSelected(true);
            day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is refused only when the tapped day is selected, it is the only
                    // selected day, a listener exists and that listener returns false. With no
                    // listener the last day can be unselected and the list becomes empty. A
                    // refused tap changes nothing and notifies no one.
                    if (day.isSelected() && getSelectedPeriods().size() == 1
                            && lastItemCancelListener != null && !lastItemCancelListener.onLastItemCancel(period)) {
                        return;
                    }
                    day.setSelected(!day.isSelected());
                    if (changeListener != null) {
                        changeListener.onPeriodChange(getSelectedPeriods());
                    }
                }
            });
            days[period.ordinal()] = day;
            // Zero width with weight 1 gives the seven days equal shares of the row.
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Sets the state directly: it neither notifies the change listener nor asks the last-item
     * listener, so an empty list unselects every day.
     */
    public void setSelectedPeriods(List<Period> periods) {
        for (Period period : Period.values()) {
            days[period.ordinal()].setSelected(periods.contains(period));
        }
    }

    public List<Period> getSelectedPeriods() {
        List<Period> selected = new ArrayList<>();
        for (Period period : Period.values()) {
            if (days[period.ordinal()].isSelected()) {
                selected.add(period);
            }
        }
        return selected;
    }

    public void setPeriodChangeListener(OnPeriodChangeListener listener) {
        changeListener = listener;
    }

    public void setLastItemCancelListener(OnLastItemCancelListener listener) {
        lastItemCancelListener = listener;
    }
}
