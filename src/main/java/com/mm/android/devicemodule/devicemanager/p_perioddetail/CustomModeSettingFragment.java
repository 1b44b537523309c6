/*
 * Edits time slices day by day. newInstance stores the full slice list plus a starting position,
 * PERIOD_POS, and CustomModePresenter reads both in initData. The presenter then calls
 * showPeriodSlices for the day being edited and showSelectedDays for the WeekView. Tapping a day
 * in the WeekView goes to selectPeriod, while add, edit and delete behave as in the single-list
 * screen through the shared base menu. initViews must run before the presenter calls back, since
 * weekView, titleText, adapter and scrollView are assigned there.
 */
package com.mm.android.devicemodule.devicemanager.p_perioddetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.PeriodListAdapter;
import com.mm.android.devicemodule.devicemanager.presenter.CustomModePresenter;
import com.mm.android.devicemodule.devicemanager.constract.CustomModeContract;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.devicemodule.devicemanager.views.PeriodSelectDialog;
import com.mm.android.devicemodule.devicemanager.views.WeekView;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CustomModeSettingFragment<T extends CustomModeContract.Presenter> extends BaseModeSettingFragment<T> implements CustomModeContract.View, PeriodSelectDialog.OnPeriodSelectedListener {

    protected TextView titleText;

    protected LinearLayout addPeriodButton;
    
    protected ListView periodList;

    protected PeriodListAdapter adapter;

    protected WeekView weekView;

    protected ScrollView scrollView;

    public static CustomModeSettingFragment newInstance(ArrayList<TimeSlice> periodList, int periodPos) {
        CustomModeSettingFragment instance = new CustomModeSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TIME_SLICES_LIST", periodList);
        // periodPos is stored next to the list; how that position maps to a day is left to the
        // presenter.
        bundle.putInt("PERIOD_POS", periodPos);
        instance.setArguments(bundle);

        return instance;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_mode_setting, container, false);
        return rootView;
    }

    @Override
    void deletePeriod(int pos){
        presenter.deletePeriod(pos);
    }

    @Override
    protected void initViews(View rootView) {
        titleText = (TextView) rootView.findViewById(R.id.custom_period_title);

        weekView = (WeekView)rootView.findViewById(R.id.week_view);
        addPeriodButton = (LinearLayout)rootView.findViewById(R.id.add_period_btn);
        periodList = (ListView) rootView.findViewById(R.id.custom_period_list);

        addPeriodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // When addPeriod returns TIME_VALIDITY_MAX, a toast reports the six-period limit;
                // other results leave the display to the presenter.
                if("TIME_VALIDITY_MAX".equalsIgnoreCase(presenter.addPeriod())){
                    showToastText(getString(R.string.device_manager_no_more_than_six_periods));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        periodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                presenter.editPeriod(pos);
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, pos);
            }
        });
        periodList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                // Opens the base delete menu, which calls deletePeriod with this position if
                // delete is chosen. Returning true keeps the item click from also firing.
                showDeleteMenu(pos);
                return true;
            }
        });

        // Day taps go only to the presenter; the WeekView's highlighted day changes only when
        // showPeriodSlices calls setSelectedPeriod.
        weekView.setOnItemClickListener(new WeekView.OnItemClickListener() {
            @Override
            public void onItemClick(InterfaceConstant.Period period) {
                presenter.selectPeriod(period);
            }
        });

        // The adapter starts empty and is filled by showPeriodSlices.
        adapter = new PeriodListAdapter(new ArrayList<TimeSlice>(),getActivity());
        periodList.setAdapter(adapter);
        scrollView = (ScrollView)rootView.findViewById(R.id.scroll_view);
    }


    @Override
    public void createPresenter() {
        // An unchecked cast: the concrete presenter is always CustomModePresenter, whatever T is
        // bound to.
        presenter = (T) new CustomModePresenter<>(this);
    }

    @Override
    protected void initData() {
        presenter.initData(getArguments());
    }


    @Override
    public void showPeriodSlices(InterfaceConstant.Period selectedDay, List<TimeSlice> slices) {
        // A day reported with null or empty slices loses its mark in the WeekView, and any other
        // day is marked, so the marks follow the latest report for each day. For example, a call
        // with Tuesday and an empty list unmarks Tuesday and leaves the list blank.
        if (null == slices || slices.isEmpty()) {
            weekView.removeMarkedPeriod(selectedDay);
        } else {
            weekView.addMarkedPeriod(selectedDay);
        }
        adapter.clearData();
        adapter.addData(slices);
        adapter.notifyDataSetChanged();
        // The highlighted day and the title follow selectedDay, even when it has no slices.
        weekView.setSelectedPeriod(selectedDay);
        // The title is chosen by comparing the enum values one by one. A Period value other than
        // the seven weekdays leaves the previous title in place.
        if (selectedDay == InterfaceConstant.Period.Monday) {
            titleText.setText(R.string.device_manager_monday);
        } else if (selectedDay == InterfaceConstant.Period.Tuesday) {
            titleText.setText(R.string.device_manager_tuesday);
        } else if (selectedDay == InterfaceConstant.Period.Wednesday) {
            titleText.setText(R.string.device_manager_wednesday);
        } else if (selectedDay == InterfaceConstant.Period.Thursday) {
            titleText.setText(R.string.device_manager_thursday);
        } else if (selectedDay == InterfaceConstant.Period.Friday) {
            titleText.setText(R.string.device_manager_friday);
        } else if (selectedDay == InterfaceConstant.Period.Saturday) {
            titleText.setText(R.string.device_manager_saturday);
        } else if (selectedDay == InterfaceConstant.Period.Sunday) {
            titleText.setText(R.string.device_manager_sunday);
        }
        // The scroll to the bottom is posted so it runs after the list relayout. It is skipped
        // while the view is detached, which is when getHandler returns null.
        if (scrollView.getHandler() != null) {
            scrollView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    public void showSelectedDays(List<InterfaceConstant.Period> days) {
        // Passes the day list straight to the WeekView; how those days are drawn is up to that
        // view.
        weekView.setSelectedDays(days);
    }

}
