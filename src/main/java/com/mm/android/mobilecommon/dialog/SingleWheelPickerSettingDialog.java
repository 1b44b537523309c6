/*
 * Shows a dialog anchored to the bottom of the screen, with a title, a unit label and a single
 * non-cyclic wheel for picking one string from a list. newInstance stores the list, start index,
 * title and unit in arguments, and bindViews loads them into the WheelPicker when the view is
 * created. The confirm button runs a listener supplied by the caller, who can read the choice
 * through getSelectedPosition; cancel just dismisses.
 */
package com.mm.android.mobilecommon.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class SingleWheelPickerSettingDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {


    private WheelPicker<String> wheelPicker;
    /**
     * Must be set with setConfirmListener before the view is created, because bindViews attaches
     * whatever value this holds at that moment; a later call does not reach the button.
     */
    private View.OnClickListener confirmListener;

    public static SingleWheelPickerSettingDialog newInstance(String title, String unitOfValue, ArrayList<String> selectData, int defaultIndex){
        SingleWheelPickerSettingDialog dialog = new SingleWheelPickerSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SINGLE_WHEEL_PICKER_DIALOG_TITLE",title);
        bundle.putStringArrayList("SINGLE_WHEEL_PICKER_DIALOG_SELECT_DATA",selectData);
        bundle.putInt("SINGLE_WHEEL_PICKER_DIALOG_SELECTED_INDEX",defaultIndex);
        bundle.putString("SINGLE_WHEEL_PICKER_DIALOG_UNIT_OF_VALUE",unitOfValue);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not applied; onViewCreated
        // sizes the window instead.
        View view = inflater.inflate(R.layout.mobile_common_single_setting_wheel_picker_dialog, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping outside the sheet cancels it.
        getDialog().setCanceledOnTouchOutside(true);
        Window w = getDialog().getWindow();
        if(w !=null) {
            // A transparent background, full width, wrap-content height and bottom gravity
            // together make the layout sit as a sheet along the bottom edge.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attr = w.getAttributes();
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attr.gravity = Gravity.BOTTOM;
            getDialog().getWindow().setAttributes(attr);
        }
    }

    private void bindViews(View view){
        TextView titleTv = view.findViewById(R.id.center_title);
        wheelPicker = view.findViewById(R.id.wheel_vertical_view);
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The button is wired with the current confirmListener; if it is still null, the button
        // gets no click handler.
        view.findViewById(R.id.confirm_btn).setOnClickListener(confirmListener);
        Bundle arguments = getArguments();
        // With no arguments or an empty list, the method stops after wiring the buttons, leaving
        // the title unset and the wheel without data.
        if(arguments == null) {
            return;
        }
        ArrayList<String> selectData = arguments.getStringArrayList("SINGLE_WHEEL_PICKER_DIALOG_SELECT_DATA");
        // A missing index falls back to 0, the first entry. For example, a list of "5", "10", "15"
        // with index 1 starts on "10".
        int defaultIndex = arguments.getInt("SINGLE_WHEEL_PICKER_DIALOG_SELECTED_INDEX",0);
        String unitOfValue = arguments.getString("SINGLE_WHEEL_PICKER_DIALOG_UNIT_OF_VALUE", "");
        if(selectData == null || selectData.isEmpty()) {
            return;
        }
        titleTv.setText(arguments.getString("SINGLE_WHEEL_PICKER_DIALOG_TITLE",""));
        wheelPicker.setIndicatorText(unitOfValue);
        // Non-cyclic, so scrolling stops at the first and last entries instead of wrapping.
        wheelPicker.setCyclic(false);
        wheelPicker.setDataList(selectData);
        wheelPicker.setCurrentPosition(defaultIndex,false);
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Returns an index into the list passed to newInstance; this works only after onCreateView has
     * assigned wheelPicker.
     */
    public int getSelectedPosition(){
        return wheelPicker.getCurrentPosition();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Acts only on the first back key event and ignores auto-repeats. dismissAllowingStateLoss
        // closes the dialog even if state has already been saved, and returning false leaves the
        // event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0)
        {
            dismissAllowingStateLoss();
            return false;
        }
        else
            return false;
    }
}
