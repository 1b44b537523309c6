/*
 * A dialog fragment with a day picker and cancel and confirm buttons. Cancel closes the dialog.
 * Confirm only forwards the tap to the listener set through setOnConfirmClickListener and does not
 * dismiss the dialog, so the caller reads getEndTime and closes it itself.
 */
package com.mm.android.devicemodule.devicemainpage.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.mm.android.devicemodule.R;

/**
 * Picks how many days a live share lasts; getEndTime is that day's end as seconds since 1970.
 */
public class EndTimeDialog extends DialogFragment {
    /**
     * This is the picker's upper bound; the lower bound is 1, so a share always lasts at least one
     * day.
     */
    private static final int MAX_DAYS = 30;
    private View.OnClickListener confirmListener;
    private NumberPicker dayPicker;

    /**
     * Set this before confirm is tapped; with no listener set, the tap does nothing.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment returns it from
        // onCreateView.
        View view = inflater.inflate(R.layout.device_live_end_time_dialog, container, false);
        dayPicker = view.findViewById(R.id.day_picker);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(MAX_DAYS);
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        return view;
    }

    /** Now plus the picked days, in seconds; 0 before the dialog is shown. */
    public long getEndTime() {
        // The 24L makes the day count multiply as a long. Example: a pick of 3 at now = 1,000,000
        // s gives 1,000,000 + 3 × 86,400 = 1,259,200.
        return dayPicker == null ? 0 : System.currentTimeMillis() / 1000 + dayPicker.getValue() * 24L * 3600;
    }
}
