/*
 * A bottom-anchored dialog fragment that lets the user choose one string from a wheel that does
 * not wrap around. newInstance packs the title, unit label, item list and starting index into the
 * argument Bundle, and bindViews reads them back when the view is created. The confirm handler
 * comes from the caller and has to be set before the view is created, because bindViews attaches
 * whatever confirmListener holds at that moment. A typical handler then reads getSelectedIndex.
 * Cancel dismisses the dialog, and onKey dismisses it on a back press.
 */
package com.mm.android.mobilecommon.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.widget.WheelPicker;

import java.util.ArrayList;

public class SingleWheelPickerDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {
    /**
     * If this is still null when bindViews runs, the confirm button gets no handler and tapping it
     * does nothing.
     */
    private View.OnClickListener confirmListener;
    /**
     * Assigned only in bindViews, so getSelectedIndex throws a NullPointerException if called
     * before onCreateView.
     */
    private WheelPicker<String> wheelPicker;

    public static SingleWheelPickerDialog newInstance(String title, String unitOfValue, ArrayList<String> dataSet, int selectedIndex) {
        SingleWheelPickerDialog singleWheelPickerDialog = new SingleWheelPickerDialog();
        Bundle bundle = new Bundle();
        // These literal keys are repeated in bindViews; a key changed in one place without the
        // other makes that value read back as its default.
        bundle.putString("SINGLE_WHEEL_PICKER_DIALOG_TITLE", title);
        bundle.putStringArrayList("SINGLE_WHEEL_PICKER_DIALOG_SELECT_DATA", dataSet);
        bundle.putInt("SINGLE_WHEEL_PICKER_DIALOG_SELECTED_INDEX", selectedIndex);
        bundle.putString("SINGLE_WHEEL_PICKER_DIALOG_UNIT_OF_VALUE", unitOfValue);
        singleWheelPickerDialog.setArguments(bundle);
        return singleWheelPickerDialog;
    }

    private void bindViews(View view) {
        TextView titleView = view.findViewById(R.id.center_title);
        wheelPicker = view.findViewById(R.id.wheel_vertical_view);
        //取消
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //确定
        view.findViewById(R.id.confirm_btn).setOnClickListener(confirmListener);
        // If there are no arguments, or the list is null or empty, the title, unit and data are
        // never set and the wheel keeps its layout defaults.
        Bundle arguments = getArguments();
        if (arguments != null) {
            ArrayList<String> dataSet = arguments.getStringArrayList("SINGLE_WHEEL_PICKER_DIALOG_SELECT_DATA");
            // The index defaults to 0 and is not checked against the list size here; it goes to
            // setCurrentPosition unchanged.
            int selectedIndex = arguments.getInt("SINGLE_WHEEL_PICKER_DIALOG_SELECTED_INDEX", 0);
            String unitOfValue = arguments.getString("SINGLE_WHEEL_PICKER_DIALOG_UNIT_OF_VALUE", "");
            if (dataSet != null && !dataSet.isEmpty()) {
                // The title is set only inside this branch, so an empty list also leaves the title
                // blank.
                titleView.setText(arguments.getString("SINGLE_WHEEL_PICKER_DIALOG_TITLE", ""));
                wheelPicker.setIndicatorText(unitOfValue);
                wheelPicker.setCyclic(false);
                wheelPicker.setDataList(dataSet);
                wheelPicker.setCurrentPosition(selectedIndex, false);
            }
        }
    }

    /**
     * The result is a position in the dataSet list passed to newInstance.
     */
    public int getSelectedIndex() {
        return wheelPicker.getCurrentPosition();
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_common_single_wheel_picker_dialog, null);
        bindViews(view);
        return view;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 reacts only to the first press, not to auto-repeats
        // from a held key. dismissAllowingStateLoss avoids an exception if the state is already
        // saved. Returning false lets default handling go on.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            dismissAllowingStateLoss();
        }
        return false;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap outside the dialog cancels it.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        if (window != null) {
            // A colour value of 0 gives a fully transparent window background, so only the
            // layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Full width, content height and bottom gravity make the dialog sit across the bottom
            // edge of the screen.
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowParams.gravity = Gravity.BOTTOM;
            getDialog().getWindow().setAttributes(windowParams);
        }
    }
}
