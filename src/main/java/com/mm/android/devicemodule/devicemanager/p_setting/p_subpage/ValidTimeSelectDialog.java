/*
 * Bottom-anchored dialog with a cyclic wheel for picking a stay time from 30 to 90. onCreateView
 * builds the value list, finds the views and then configures the wheel, in that order because the
 * wheel needs both. The starting position comes from the STAY_TIME argument, and the wheel's
 * change listener tracks the selection. Confirm reports the chosen number through
 * OnStayTimeSelectedListener without closing the dialog, while cancel and the back key close it.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.widget.antistatic.spinnerwheel.AbstractWheel;
import com.mm.android.mobilecommon.widget.antistatic.spinnerwheel.OnWheelChangedListener;
import com.mm.android.mobilecommon.widget.antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

public class ValidTimeSelectDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {
    public AbstractWheel secondWheel;
    public TextView cancelBtn;
    public TextView confirmBtn;
    private String[] values;
    /**
     * A position in values, not the value itself; position 0 corresponds to 30.
     */
    private int selectedIndex = 0;
    private OnStayTimeSelectedListener stayTimeListener;

    /**
     * Receives the selected stay time as a number, for example 45, not its wheel position.
     */
    public interface OnStayTimeSelectedListener {
        void onStayTimeSelected(int time);
    }

    /**
     * Linear search that returns the position of value, or 0 when it is absent; for example, "45"
     * gives 15, while "120" falls back to 0 and so shows 30.
     */
    private int indexOfValue(String value) {
        int result = 0;
        for (int i = 0; i < values.length; i++) {
            if (TextUtils.equals(values[i], value)) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void initValues() {
        // 动态创建的数值数组
        values = new String[61];
        // Entry i holds 30 + i, so the 61 entries run from 30 to 90.
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(30 + i);
        }
    }

    private void setupWheel() {
        ArrayWheelAdapter adapter = new ArrayWheelAdapter<>(getActivity(), values);
        adapter.setItemResource(R.layout.item_stay_time);
        adapter.setItemTextResource(R.id.text);

        secondWheel.setViewAdapter(adapter);
        // Cyclic, so scrolling past 90 wraps around to 30.
        secondWheel.setCyclic(true);
        secondWheel.setInterpolator(new AnticipateOvershootInterpolator());

        secondWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                selectedIndex = newValue;
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing STAY_TIME defaults to 30, which is position 0.
            int stayTime = bundle.getInt("STAY_TIME", 30);
            secondWheel.setCurrentItem(indexOfValue(String.valueOf(stayTime)));
        }
    }

    private void initViews(View view) {
        confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick(v);
            }
        });
        cancelBtn = (TextView) view.findViewById(R.id.cancal_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick(v);
            }
        });
        secondWheel = (AbstractWheel) view.findViewById(R.id.secornd_wheel);
    }

    public void onConfirmClick(View view) {
        if (stayTimeListener != null) {
            // The position is turned back into its number, so position 15 gives 45; this method
            // does not dismiss the dialog.
            stayTimeListener.onStayTimeSelected(Integer.parseInt(values[selectedIndex]));
        }
    }

    public void setStayTimeListener(OnStayTimeSelectedListener stayTimeListener) {
        this.stayTimeListener = stayTimeListener;
    }

    public void onCancelClick(View view) {
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dateTimePickerView = inflater.inflate(R.layout.dialog_valid_time_select, container, false);
        initValues();
        initViews(dateTimePickerView);
        setupWheel();
        return dateTimePickerView;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a back key event with no repeats dismisses the dialog; returning false leaves
            // the key to normal handling.
            if (event.getRepeatCount() == 0) {
                dismissAllowingStateLoss();
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Outside touches do not close the dialog, and the window spans the full width at the
        // bottom with the height of its content.
        getDialog().setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        getDialog().getWindow().setAttributes(lp);
    }
}
