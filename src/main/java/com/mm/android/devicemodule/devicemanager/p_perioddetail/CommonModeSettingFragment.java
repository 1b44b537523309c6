/*
 * Edits a single list of time slices. newInstance stores the starting list in the arguments under
 * TIME_SLICES_LIST, initData hands those arguments to CommonModePresenter, and the presenter
 * pushes the list back through showTimeSlices. The add button, item clicks and long presses map to
 * the presenter's addPeriod and editPeriod and to the shared delete menu. initViews must run
 * before showTimeSlices, because adapter and scrollView are only created there.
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

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.PeriodListAdapter;
import com.mm.android.devicemodule.devicemanager.presenter.CommonModePresenter;
import com.mm.android.devicemodule.devicemanager.constract.CommonModeContract;
import com.mm.android.devicemodule.devicemanager.views.PeriodSelectDialog;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CommonModeSettingFragment<T extends CommonModeContract.Presenter> extends BaseModeSettingFragment<T> implements CommonModeContract.View, PeriodSelectDialog.OnPeriodSelectedListener {

    protected LinearLayout addPeriodButton;
    
    protected ListView periodList;

    protected PeriodListAdapter adapter;

    protected ScrollView scrollView;

    public static CommonModeSettingFragment newInstance(ArrayList<TimeSlice> periodList) {
        // Uses the raw type, so the presenter type parameter goes unchecked; the list is stored as
        // a Serializable in the arguments.
        CommonModeSettingFragment instance = new CommonModeSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TIME_SLICES_LIST", periodList);
        instance.setArguments(bundle);
        return instance;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_mode_setting, container, false);
        return rootView;
    }

    @Override
    void deletePeriod(int pos){
        // The position chosen in the delete menu is forwarded unchanged to the presenter.
        presenter.deletePeriod(pos);
    }

    @Override
    protected void initViews(View rootView) {
        addPeriodButton = (LinearLayout)rootView.findViewById(R.id.add_period_btn);
        periodList = (ListView) rootView.findViewById(R.id.everyday_period_list);

        addPeriodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // When addPeriod returns TIME_VALIDITY_MAX, a toast says no more than six periods
                // are allowed; any other result shows nothing here, so the presenter is
                // responsible for refreshing the list.
                if("TIME_VALIDITY_MAX".equalsIgnoreCase(presenter.addPeriod())){
                    showToastText(getString(R.string.device_manager_no_more_than_six_periods));
                }
                // Analytics tracking runs after the click is handled, whatever addPeriod returned.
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
                showDeleteMenu(pos);
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the editor.
                return true;
            }
        });

        // The adapter starts empty and receives data only through showTimeSlices.
        adapter = new PeriodListAdapter(new ArrayList<TimeSlice>(),getActivity());
        periodList.setAdapter(adapter);
        scrollView = (ScrollView)rootView.findViewById(R.id.scroll_view);
    }


    @Override
    public void createPresenter() {
        // An unchecked cast: the concrete presenter is always CommonModePresenter, whatever T is
        // bound to.
        presenter = (T) new CommonModePresenter<>(this);
    }

    @Override
    protected void initData() {
        presenter.initData(getArguments());
    }


    @Override
    public void showTimeSlices(List<TimeSlice> periodList){
        // The adapter contents are replaced wholesale rather than merged, so the list always
        // mirrors exactly what the presenter last sent.
        adapter.clearData();
        adapter.addData(periodList);
        adapter.notifyDataSetChanged();
        // The scroll to the bottom is posted so it runs after the list has been laid out again,
        // which brings a period appended at the end into view. A null handler means the view is
        // not attached, and the scroll is skipped.
        if (scrollView.getHandler() != null) {
            scrollView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }
}
