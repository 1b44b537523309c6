/*
 * Shows two editable lists of TimeSlice periods, one for workdays and one for weekends, each with
 * an add button, tap and long-press handling. The data lives in the presenter made by
 * createPresenter: the fragment forwards each action with a flag, true for workday and false for
 * weekend, and the presenter pushes lists back through showWorkdayTimeSlices and
 * showWeekendTimeSlices. A long press records which list was pressed in workdayListActive before
 * opening the delete menu, and onPeriodClick later forwards the delete with that flag.
 */
package com.mm.android.devicemodule.devicemanager.period;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.TimeSliceAdapter;
import com.mm.android.devicemodule.devicemanager.presenter.WorkModePresenterImpl;
import com.mm.android.devicemodule.devicemanager.contract.WorkModeContract;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class WorkPeriodFragment<T extends WorkModeContract.WorkModePresenter> extends BasePeriodFragment<T>
        implements WorkModeContract.WorkModeView {

    protected ListView workdayPeriodList, weekendPeriodList;
    protected ScrollView periodScrollView;
    protected LinearLayout addWorkdayPeriodButton, addWeekendPeriodButton;
    protected TimeSliceAdapter workdayAdapter, weekendAdapter;
    /**
     * Set only by the long-press listeners and read by onPeriodClick, so it reflects whichever
     * list was long-pressed most recently.
     */
    protected boolean workdayListActive;

    /**
     * The list travels in the arguments bundle under TIME_SLICES_LIST; initData passes the whole
     * bundle to the presenter, which reads it from there.
     */
    public static WorkPeriodFragment newInstance(ArrayList<TimeSlice> timeSlices) {
        WorkPeriodFragment fragment = new WorkPeriodFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TIME_SLICES_LIST", timeSlices);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached to the container here; the fragment machinery attaches the
        // returned view.
        return inflater.inflate(R.layout.fragment_work_mode_setting, container, false);
    }

    @Override
    void onPeriodClick(int position) {
        // The list to delete from comes from the last long press, not from this call.
        presenter.deletePeriod(workdayListActive, position);
    }

    @Override
    protected void initViews(View rootView) {
        addWorkdayPeriodButton = rootView.findViewById(R.id.add_workday_period_btn);
        addWeekendPeriodButton = rootView.findViewById(R.id.add_weekend_period_btn);
        workdayPeriodList = rootView.findViewById(R.id.workday_period_list);
        weekendPeriodList = rootView.findViewById(R.id.weekend_period_list);
        addWorkdayPeriodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Passing true checks the workday list; only the TIME_VALIDITY_MAX result shows
                // the limit toast, and any other result does nothing in this listener.
                if("TIME_VALIDITY_MAX".equalsIgnoreCase(
                        presenter.checkValidity(true))){
                    showToastText(getString(R.string.device_manager_no_more_than_six_periods));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addWeekendPeriodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Same check with false, for the weekend list.
                if("TIME_VALIDITY_MAX".equalsIgnoreCase(
                        presenter.checkValidity(false))){
                    showToastText(getString(R.string.device_manager_no_more_than_six_periods));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        workdayPeriodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping forwards the selection with true for the workday list.
                presenter.selectPeriod(true, position);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        workdayPeriodList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                workdayListActive = true;
                showDeleteMenu(position);
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
        weekendPeriodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.selectPeriod(false, position);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        weekendPeriodList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                workdayListActive = false;
                showDeleteMenu(position);
                return true;
            }
        });
        // Both adapters start empty and are filled only when the presenter calls the show methods.
        workdayAdapter = new TimeSliceAdapter(new ArrayList<>(),
                getActivity());
        weekendAdapter = new TimeSliceAdapter(new ArrayList<>(),
                getActivity());
        workdayPeriodList.setAdapter(workdayAdapter);
        weekendPeriodList.setAdapter(weekendAdapter);
        // The show methods use this field, so initViews must run before the presenter pushes any
        // data.
        periodScrollView = rootView.findViewById(R.id.scroll_view);
    }

    @Override
    public void createPresenter() {
        // The unchecked cast assumes T accepts a WorkModePresenterImpl.
        this.presenter = (T) new WorkModePresenterImpl(this);
    }

    @Override
    protected void initData() {
        presenter.loadData(getArguments());
    }

    @Override
    public void showWorkdayTimeSlices(List<TimeSlice> timeSlices) {
        // Clearing before adding replaces the rows instead of appending to them.
        workdayAdapter.clearData();
        workdayAdapter.addData(timeSlices);
        workdayAdapter.notifyDataSetChanged();
        // The handler is null while the view is not attached, and then no scrolling happens;
        // posting lets the scroll run after the new rows are laid out.
        if(periodScrollView.getHandler() != null){
            periodScrollView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    periodScrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }

    @Override
    public void showWeekendTimeSlices(List<TimeSlice> timeSlices) {
        weekendAdapter.clearData();
        weekendAdapter.addData(timeSlices);
        weekendAdapter.notifyDataSetChanged();
        if(periodScrollView.getHandler() != null){
            periodScrollView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The weekend update scrolls to the bottom, the opposite direction from the
                    // workday update.
                    periodScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }
}
