/*
 * Edits a single list of time periods. The add button, row taps and row long presses are forwarded
 * to the presenter, with long presses going through the base class's delete menu first. Lists come
 * back through setPeriods, which refills the adapter and scrolls to the bottom. The starting
 * slices travel in the arguments under TIME_SLICES_LIST and are handed to the presenter in
 * initData.
 */
package com.mm.android.devicemodule.devicemanager.period;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.TimeSliceAdapter;
import com.mm.android.devicemodule.devicemanager.contract.CommonPeriodContract;
import com.mm.android.devicemodule.devicemanager.presenter.CommonPeriodPresenter;
import com.mm.android.devicemodule.devicemanager.views.TimeSelectDialog;
import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.ArrayList;
import java.util.List;

/**
 * @Function Common time
 */

public class CommonPeriodFragment<T extends CommonPeriodContract.IPresenter> extends BasePeriodFragment<T>
        implements CommonPeriodContract.IView, TimeSelectDialog.OnTimeSelectedListener{

    protected LinearLayout addButton;
    protected TimeSliceAdapter adapter;
    protected ListView periodListView;
    protected ScrollView scrollView;

    /**
     * ArrayList is used because putSerializable needs a Serializable; keeping the list in the
     * arguments lets it come back when the framework re-creates the fragment.
     */
    public static CommonPeriodFragment newInstance(ArrayList<TimeSlice> slices) {
        CommonPeriodFragment fragment = new CommonPeriodFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TIME_SLICES_LIST", slices);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void onPeriodClick(int position) {
        presenter.deletePeriod(position);
    }

    @Override
    protected void initViews(View view) {
        addButton = (LinearLayout) view.findViewById(R.id.add_period_btn);
        periodListView = (ListView) view.findViewById(R.id.everyday_period_list);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addPeriod returns an error code; only TIME_VALIDITY_MAX is reported to the user,
                // and other results are ignored here.
                String errorCode = presenter.addPeriod();
                if ("TIME_VALIDITY_MAX".equalsIgnoreCase(errorCode)) {
                    showToastInfo(getString(R.string.device_manager_no_more_than_six_periods));
                }
            }
        });
        periodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.editPeriod(position);
            }
        });
        periodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the editor.
                showDeleteMenu(position);
                return true;
            }
        });
        // The adapter starts empty; the real slices arrive later through setPeriods.
        adapter = new TimeSliceAdapter(new ArrayList<TimeSlice>(), getActivity());
        periodListView.setAdapter(adapter);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
    }

    @Override
    public void setPeriods(List<TimeSlice> slices) {
        // Clearing before adding replaces the shown rows instead of appending, so repeated updates
        // never duplicate entries.
        adapter.clearData();
        adapter.addData(slices);
        adapter.notifyDataSetChanged();
        // getHandler is null while the view is detached, in which case the scroll is skipped;
        // otherwise the scroll is posted so that it runs after the new rows are laid out.
        if (scrollView.getHandler() != null) {
            scrollView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_mode_setting, container, false);
    }

    @Override
    public void createPresenter() {
        // The unchecked cast requires T to be a type that CommonPeriodPresenter satisfies; a
        // subclass with another T has to override this.
        presenter = (T) new CommonPeriodPresenter(this);
    }

    @Override
    protected void initData() {
        // Hands the fragment's arguments, including TIME_SLICES_LIST, to the presenter.
        presenter.parseArguments(getArguments());
    }
}
