/*
 * Inflates a layout with four number pickers, seeds them from the arguments, and on confirm passes
 * the four values and itself to the listener, which then decides whether to dismiss. Cancel always
 * dismisses, and with no listener confirm also just dismisses. The dialog itself never compares
 * begin with end.
 */
package com.mm.android.devicemodule.devicemanager.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;

/**
 * Picks a span of a day: begin and end hour and minute (arguments BEGIN_HOUR, BEGIN_MINUTE,
 * END_HOUR, END_MINUTE, title commonSelectDialogTitle). Confirm hands the span to the listener,
 * which checks it and dismisses the dialog when it is good.
 */
public class TimeSelectDialog extends BaseDialogFragment {
    public interface OnTimeSelectedListener {
        void checkPeriodResult(int beginHour, int beginMinute, int endHour, int endMinute, BaseDialogFragment dialog);
    }

    private OnTimeSelectedListener listener;

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_time_select_dialog, container, false);
        // Missing arguments become an empty bundle, so every picker starts at 0 and the title is
        // blank.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) view.findViewById(R.id.time_select_title)).setText(args.getString("commonSelectDialogTitle"));
        final NumberPicker beginHour = picker(view, R.id.begin_hour, 23, args.getInt("BEGIN_HOUR"));
        final NumberPicker beginMinute = picker(view, R.id.begin_minute, 59, args.getInt("BEGIN_MINUTE"));
        final NumberPicker endHour = picker(view, R.id.end_hour, 23, args.getInt("END_HOUR"));
        final NumberPicker endMinute = picker(view, R.id.end_minute, 59, args.getInt("END_MINUTE"));
        view.findViewById(R.id.time_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.time_select_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The dialog stays open here; the listener must dismiss the dialog it is
                    // passed once it accepts the span.
                    listener.checkPeriodResult(beginHour.getValue(), beginMinute.getValue(), endHour.getValue(), endMinute.getValue(), TimeSelectDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        return view;
    }

    /**
     * The range 0 to max is set before the value, so the picker takes the value against that
     * range; hours use 23 and minutes 59.
     */
    private static NumberPicker picker(View root, int id, int max, int value) {
        NumberPicker picker = root.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }
}
