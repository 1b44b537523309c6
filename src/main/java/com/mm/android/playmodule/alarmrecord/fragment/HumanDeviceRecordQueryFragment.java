/*
 * Shows human-detection records stored on the device itself, using BaseRecordQueryFragment for the
 * query, the list and the date bar. readArguments fixes the query date, the event type and the
 * record type before a query runs. The title shows only a back button. The date buttons step the
 * query day or open the calendar, and there is no edit, share or delete mode here, so
 * onQueryFinished does nothing.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.adapter.RecordAdapter;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.Calendar;

public class HumanDeviceRecordQueryFragment extends BaseRecordQueryFragment implements CommonTitle.TitleClickListener {
    public HumanDeviceRecordQueryFragment() {
    }

    @Override
    protected void onArgumentsRead() {

    }

    @Override
    protected void readArguments() {
        super.readArguments();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // Keeps a copy of the bundle's Calendar so date changes here do not alter the arguments;
        // without one the current time is used.
        Calendar calendar = (Calendar) bundle.getSerializable("calendar");
        if (calendar == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = (Calendar) calendar.clone();
        }
        this.calendar = calendar;
        // Fixes the query to all device event types over local device storage; each call appends
        // another entry to eventTypeList.
        this.eventType = RecordInfo.RecordEventType.DeviceAll;
        eventTypeList.add(RecordInfo.RecordEventType.DeviceAll);
        recordType = RecordInfo.RecordType.DeviceLocal;
    }

    @Override
    protected void initContent() {
    }

    @Override
    public boolean isBackPressBlocked() {
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            // A visible calendar fragment takes the back press first; otherwise the back stack is
            // popped before the base class decides.
            Fragment calendarFragment = getActivity().getSupportFragmentManager().findFragmentByTag(RecordCalendarFragment.class.getSimpleName());
            if (calendarFragment != null && calendarFragment.isAdded() && calendarFragment.isVisible()) {
                LogUtils.debug("RecordManagerActivity", "onKeyDown = " + calendarFragment.getClass().getSimpleName());
                ((BaseFragment) calendarFragment).isBackPressBlocked();
                return true;
            }
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
            return super.isBackPressBlocked();
        }
        // Without an activity the back press is still reported as handled.
        return true;
    }

    @Override
    public RecordAdapter createAdapter() {
        return new RecordAdapter(getActivity(), deviceSnCode);
    }

    @Override
    protected void onQueryFinished(boolean hasData) {
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.play_module_fragment_human_record_query, viewGroup, false);
        CommonTitle commonTitle = (CommonTitle) view.findViewById(R.id.common_title);
        // A resource id of 0 for the right slot leaves the title without an edit button, matching
        // the lack of edit mode.
        commonTitle.initView(R.drawable.play_module_common_title_back, 0, R.string.play_module_record_query_human_detect);
        commonTitle.setOnTitleClickListener(this);
        commonTitle.setVisibleBottom(8);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This screen already is the human-detection query, so the inherited button that would
        // open it is hidden.
        humanRecordQueryButton.setVisibility(View.GONE);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_choose_date) {
            showCalendar();
        } else if (id == R.id.tv_last_day) {
            // Calendar.add rolls over month ends, so stepping back from 1 March gives the last day
            // of February, and setQueryDate then runs the query for the new day.
            getQueryCalendar().add(Calendar.DAY_OF_MONTH, -1);
            setQueryDate(getQueryCalendar());
        } else if (id == R.id.tv_next_day) {
            getQueryCalendar().add(Calendar.DAY_OF_MONTH, 1);
            setQueryDate(getQueryCalendar());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recordAdapter != null) {
            // Unlike the cloud screen, only redraws the existing data on resume without reloading
            // the adapter.
            recordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTitleClick(int position) {
        switch (position) {
            case CommonTitle.ID_LEFT:
                // Only the left button acts; the back stack is popped only when it has entries.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
    }
}
