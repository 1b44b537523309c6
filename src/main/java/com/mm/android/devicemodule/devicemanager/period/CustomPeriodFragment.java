/*
 * Edits a separate list of time periods for each weekday. Tapping a day on the week view only
 * tells the presenter which day was chosen, and setPeriodSchedule then updates that day's mark on
 * the week view, refills the list, selects the day, sets the title and scrolls to the bottom. Add,
 * edit and delete are forwarded to the presenter by row position, with delete going through the
 * base class's confirm menu first. The starting slices arrive in the arguments and reach the
 * presenter in initData.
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
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.TimeSliceAdapter;
import com.mm.android.devicemodule.devicemanager.contract.CustomPeriodContract;
import com.mm.android.devicemodule.devicemanager.presenter.CustomPeriodPresenter;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.devicemodule.devicemanager.views.TimeSelectDialog;
import com.mm.android.devicemodule.devicemanager.views.WeekView;
import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.ArrayList;
import java.util.List;

/**
 * @Function CUSTOM time
 */

public class CustomPeriodFragment<T extends CustomPeriodContract.IPresenter> extends BasePeriodFragment<T>
        implements CustomPeriodContract.IView, TimeSelectDialog.OnTimeSelectedListener {

    protected WeekView weekView;
    protected LinearLayout addButton;
    protected TimeSliceAdapter adapter;
    protected ListView periodListView;
    protected ScrollView scrollView;
    protected TextView titleView;

    /**
     * The list is stored as a Serializable in the arguments, so it comes back when the framework
     * re-creates the fragment.
     */
    public static CustomPeriodFragment newInstance(ArrayList<TimeSlice> slices) {
        CustomPeriodFragment fragment = new CustomPeriodFragment();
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
        // titleView shows the name of the day currently being edited.
        titleView=(TextView)view.findViewById(R.id.custom_period_title);
        weekView = (WeekView) view.findViewById(R.id.week_view);
        addButton = (LinearLayout) view.findViewById(R.id.add_period_btn);
        periodListView = (ListView) view.findViewById(R.id.custom_period_list);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only TIME_VALIDITY_MAX is reported to the user; other return values are ignored
                // here.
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
                // Returning true consumes the long press, so the row's item click and its edit
                // action do not also run.
                showDeleteMenu(position);
                return true;
            }
        });
        weekView.setOnItemClickListener(new WeekView.OnItemClickListener() {
            @Override
            public void onItemClick(InterfaceConstant.Period period) {
                // Only tells the presenter which day was tapped; the list, mark and title change
                // when setPeriodSchedule is called back.
                presenter.switchPeriod(period);
            }
        });
        // The adapter starts empty until the first setPeriodSchedule.
        adapter = new TimeSliceAdapter(new ArrayList<TimeSlice>(), getActivity());
        periodListView.setAdapter(adapter);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
    }

    @Override
    public void setPeriodSchedule(InterfaceConstant.Period period, List<TimeSlice> slices) {
        // mark the day on the week view only while it has periods
        if(slices!=null && !slices.isEmpty()){
            weekView.markPeriod(period);
        }else{
            weekView.unmarkPeriod(period);
        }
        // Refilling the whole adapter keeps rows of the previously shown day from lingering.
        adapter.clearData();
        adapter.addData(slices);
        adapter.notifyDataSetChanged();
        // Selecting the day here keeps the week view in step with the shown list, whichever way
        // the day was changed.
        weekView.setSelectedPeriod(period);
        // A Period value outside Monday to Sunday leaves the title unchanged; e.g. switching to
        // Wednesday with an empty list unmarks Wednesday, empties the rows, selects Wednesday and
        // sets the Wednesday title.
        if(period== InterfaceConstant.Period.Monday){
            titleView.setText(R.string.device_manager_monday);
        }else if(period== InterfaceConstant.Period.Tuesday){
            titleView.setText(R.string.device_manager_tuesday);
        }else if(period== InterfaceConstant.Period.Wednesday){
            titleView.setText(R.string.device_manager_wednesday);
        }else if(period== InterfaceConstant.Period.Thursday){
            titleView.setText(R.string.device_manager_thursday);
        }else if(period== InterfaceConstant.Period.Friday){
            titleView.setText(R.string.device_manager_friday);
        }else if(period== InterfaceConstant.Period.Saturday){
            titleView.setText(R.string.device_manager_saturday);
        }else if(period== InterfaceConstant.Period.Sunday){
            titleView.setText(R.string.device_manager_sunday);
        }
        // Skipped while the view is detached; otherwise posted so the scroll runs after the new
        // rows are laid out.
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
    public void setSelectedDays(List<InterfaceConstant.Period> periods) {
        // Forwards the whole list in one call, unlike setPeriodSchedule, which deals with a single
        // day.
        weekView.setSelectedDays(periods);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_mode_setting, container, false);
    }

    @Override
    public void createPresenter() {
        // The unchecked cast requires T to be a type that CustomPeriodPresenter satisfies; a
        // subclass with another T has to override this.
        presenter = (T) new CustomPeriodPresenter(this);
    }

    @Override
    protected void initData() {
        // Hands the arguments holding TIME_SLICES_LIST to the presenter.
        presenter.parseArguments(getArguments());
    }
}
