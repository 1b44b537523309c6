/*
 * Builds its view in code from the arguments. The TreeMap's keys go into indexes in ascending
 * order and their values become the picker's displayed text. Confirm hands the click to the
 * listener, which then closes the dialog itself; without a listener, confirm only closes it.
 */
package com.mm.android.mobilecommon.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A roll of choices to pick one from: arguments commonSourceInfo (TreeMap of index to the name
 * shown), commonSelectDialogTitle and commonCurrentSelectedIndex. Confirm calls the confirm
 * listener, which reads getSelectedIndex.
 */
public class RollSelectDialog extends BaseDialogFragment {
    private View.OnClickListener confirmListener;
    private NumberPicker picker;
    /**
     * Picker row i stands for key indexes.get(i). The list is filled in onCreateView.
     */
    private final List<Integer> indexes = new ArrayList<>();

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    /** The index (commonSourceInfo's key) of the row picked. */
    public int getSelectedIndex() {
        // With keys {2,5,9} and the picker on row 1, this returns 5. picker exists only after
        // onCreateView has run.
        return indexes.get(picker.getValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle, so each read gives null or 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        TreeMap<Integer, Object> source = (TreeMap<Integer, Object>) args.getSerializable("commonSourceInfo");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(args.getString("commonSelectDialogTitle"));
        root.addView(title);
        List<String> names = new ArrayList<>();
        // TreeMap iterates in ascending key order, which keeps rows sorted by key and aligned with
        // indexes.
        for (Integer index : source.keySet()) {
            indexes.add(index);
            names.add(String.valueOf(source.get(index)));
        }
        picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        picker.setMaxValue(names.size() - 1);
        picker.setDisplayedValues(names.toArray(new String[0]));
        // indexOf gives -1 when the current index is not a key, and max turns that into row 0. For
        // example, a current index of 7 with keys {2,5,9} selects the row of 2.
        picker.setValue(Math.max(0, indexes.indexOf(args.getInt("commonCurrentSelectedIndex"))));
        root.addView(picker);
        Button confirm = new Button(getActivity());
        confirm.setId(R.id.roll_select_confirm);
        confirm.setText(R.string.common_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        root.addView(confirm);
        return root;
    }
}
