/*
 * Turns a list into label strings for NumberPicker. A position is an index into that list.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel of values (shown with their unit, the indicator text) to pick one from.
 */
public class WheelPicker<T> extends NumberPicker {
    private String indicatorText = "";

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorText(String indicatorText) {
        this.indicatorText = indicatorText == null ? "" : indicatorText;
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setDataList(List<T> values) {
        String[] shown = new String[values.size()];
        for (int i = 0; i < shown.length; i++) {
            // For example, value 5 with indicator "min" shows "5 min". The indicator must be set
            // before this call to appear in the labels.
            shown[i] = indicatorText.isEmpty() ? String.valueOf(values.get(i)) : values.get(i) + " " + indicatorText;
        }
        // Clears the old labels before the range changes, so the old, possibly shorter, label
        // array is not used with the new range. An empty list gives a maximum of -1, which
        // NumberPicker rejects.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(shown.length - 1);
        setDisplayedValues(shown);
    }

    public void setCurrentPosition(int position, boolean smooth) {
        setValue(position);
    }

    public int getCurrentPosition() {
        return getValue();
    }
}
