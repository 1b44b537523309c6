/*
 * Builds a single-choice list of validity periods in code, labels each row from VALID_TIMES,
 * checks the row that matches the value passed in, and on a tap reports the chosen value and then
 * dismisses itself. A tapped row's position maps straight back into VALID_TIMES because the labels
 * are built from that array in the same order.
 */
package com.mm.android.devicemodule.devicemanager.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks how long a key stays valid: a number of days or permanent (-1); argument VALIDE_TIME marks
 * the current choice. A tap hands the choice to the listener and closes the dialog.
 */
public class PeriodSelectDialog extends BaseDialogFragment {
    public interface OnPeriodSelectedListener {
        void onPeriodSelected(int validTime, BaseDialogFragment dialog);
    }

    /**
     * Days of validity in display order; -1 is the permanent entry, and both the labels and the
     * default value test for it.
     */
    private static final int[] VALID_TIMES = {1, 7, 30, 90, 365, -1};
    private OnPeriodSelectedListener listener;

    public void setOnPeriodSelectedListener(OnPeriodSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        List<String> names = new ArrayList<>();
        for (int validTime : VALID_TIMES) {
            // A day count is joined to the day text with no separator, so 7 shows as "7" followed
            // by the day string.
            names.add(validTime == -1 ? getString(R.string.device_manager_key_valid_time_permanent)
                    : validTime + getString(R.string.device_manager_day));
        }
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        // With no arguments or no key, the default -1 checks the permanent row; a value that is
        // not in VALID_TIMES, such as 14, leaves every row unchecked.
        int current = getArguments() == null ? -1 : getArguments().getInt("VALIDE_TIME", -1);
        for (int i = 0; i < VALID_TIMES.length; i++) {
            if (VALID_TIMES[i] == current) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onPeriodSelected(VALID_TIMES[position], PeriodSelectDialog.this);
                }
                // The dialog closes after the listener returns, whether or not a listener is set.
                dismiss();
            }
        });
        return list;
    }
}
