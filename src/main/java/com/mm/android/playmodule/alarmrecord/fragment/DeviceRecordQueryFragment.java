/*
 * Shows one day of device-local records on the record manager screen. It takes its start day from
 * the "calendar" argument and keeps it in the query calendar inherited from the base query
 * fragment. The day buttons and the calendar picker change that calendar and rerun the query
 * through setQueryDate. AlarmRecordEvent messages keep it in step with the cloud list: initContent
 * announces this fragment's day, and handleEventOnUI adopts the cloud list's day. A second query
 * screen for the same day can be pushed on top under the tag "BaseRecordQueryFragment", and back
 * handling checks that overlay and the calendar overlay before finishing.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.event.AlarmRecordEvent;

import org.greenrobot.eventbus.EventBus;
import com.mm.android.services.AppServices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Works on fields the base class owns (calendar, eventType, eventTypeList, recordType,
 * recordAdapter, filterParent, chooseDateLayout, deviceSnCode); this class only sets, reads or
 * restyles them.
 */
public class DeviceRecordQueryFragment extends BaseRecordQueryFragment implements CommonTitle.TitleClickListener {
    private CommonTitle titleBar;
    private boolean humanRecordSupported = false;

    public DeviceRecordQueryFragment() {
    }

    private void initTitleBar(View root) {
        this.titleBar = (CommonTitle)root.findViewById(R.id.common_title);
        this.titleBar.initView(R.drawable.play_module_common_title_back, 0, R.string.play_module_tab_device_record);
        this.titleBar.setTextColorLeft(R.color.c10);
        this.titleBar.setTextColorRight(R.color.c10);
        this.titleBar.setOnTitleClickListener(this);
        // 8 is View.GONE, passed to setVisibleBottom.
        this.titleBar.setVisibleBottom(8);
    }

    @Override
    public void onLoadStateChanged(boolean loading) {
    }

    private void onEnableTitleTap() {
    }

    @Override
    public void onTitleClick(int position) {
        switch(position) {
            case CommonTitle.ID_LEFT:
                // The back arrow leaves through the same finishWithResult call that the back key
                // reaches when no overlay is showing.
                this.finishWithResult();
            default:
        }
    }

    private void openHumanRecordQuery() {
        // Rapid repeat taps are ignored, and nothing happens without both a host activity and
        // arguments.
        if(!ClickUtils.isFastDoubleClick()) {
            if(this.getActivity() != null) {
                if(this.getArguments() != null) {
                    HumanDeviceRecordQueryFragment queryFragment = new HumanDeviceRecordQueryFragment();
                    // getArguments returns this fragment's own Bundle, so the current day written
                    // next is stored there too, and the new fragment receives that same Bundle
                    // object with the day under "calendar".
                    Bundle args = this.getArguments();
                    args.putSerializable("calendar", this.getQueryCalendar());
                    queryFragment.setArguments(args);
                    FragmentManager fm = this.getActivity().getSupportFragmentManager();
                    // Added over this fragment in content_fragment and put on the back stack; the
                    // tag is one of the two that isBackPressBlocked looks for, so the back key
                    // reaches the new screen first.
                    fm.beginTransaction().add(R.id.content_fragment, queryFragment, "BaseRecordQueryFragment").addToBackStack(null).commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.play_module_fragment_human_record_query, parent, false);
        this.initTitleBar(root);
        return root;
    }

    @Override
    protected void initContent() {
        // A copy of the query day is sent, so no receiver can move this fragment's calendar by
        // changing the Calendar it got.
        EventBus.getDefault().post(new AlarmRecordEvent(R.id.calendar_sync_from_device_record, (Calendar) this.getQueryCalendar().clone()));
    }

    @Override
    protected void onArgumentsRead() {
    }

    @Override
    protected void onQueryFinished(boolean hasMore) {
    }

    @Override
    protected void saveArguments(Bundle outState) {
        super.saveArguments(outState);
        outState.putBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD", this.humanRecordSupported);
    }

    @Override
    public com.mm.android.playmodule.alarmrecord.adapter.RecordAdapter createAdapter() {
        // The adapter gets the inherited device serial field as its second argument.
        return new com.mm.android.playmodule.alarmrecord.adapter.RecordAdapter(this.getActivity(), this.deviceSnCode);
    }

    @Override
    protected void readArguments() {
        // The base parsing runs first, then the query is forced to device-local records of all
        // event types, whatever the base read.
        super.readArguments();
        this.eventType = RecordInfo.RecordEventType.DeviceAll;
        // Appended, not replaced, so the list keeps any types the base class already put in it.
        this.eventTypeList.add(RecordInfo.RecordEventType.DeviceAll);
        this.recordType = RecordInfo.RecordType.DeviceLocal;
        if(this.getArguments() != null) {
            Serializable serializable = this.getArguments().getSerializable("calendar");
            if(serializable != null) {
                Calendar calendar = (Calendar)serializable;
                // A clone is kept, so the Calendar shared through the Bundle does not move when
                // the day buttons change the query day.
                this.calendar = (Calendar)calendar.clone();
            }
        }

    }

    @Override
    public boolean isBackPressBlocked() {
        if(this.getActivity() != null && this.getActivity().getSupportFragmentManager() != null) {
            // The calendar overlay is checked first, then the query overlay. The first visible one
            // gets the back press, and the key is consumed.
            Fragment fragment = this.getActivity().getSupportFragmentManager().findFragmentByTag(RecordCalendarFragment.class.getSimpleName());
            if(fragment != null && fragment.isAdded() && fragment.isVisible()) {
                LogUtils.debug("RecordManagerActivity", "onKeyDown = " + fragment.getClass().getSimpleName());
                ((BaseFragment)fragment).isBackPressBlocked();
                return true;
            } else {
                fragment = this.getActivity().getSupportFragmentManager().findFragmentByTag("BaseRecordQueryFragment");
                if(fragment != null && fragment.isAdded() && fragment.isVisible()) {
                    LogUtils.debug("RecordManagerActivity", "onKeyDown = " + fragment.getClass().getSimpleName());
                    ((BaseFragment)fragment).isBackPressBlocked();
                    return true;
                } else {
                    // With no overlay showing, this screen returns its result, and the base class
                    // decides whether the key is consumed.
                    this.finishWithResult();
                    return super.isBackPressBlocked();
                }
            }
        } else {
            // Without an activity or a fragment manager the key is consumed and nothing else
            // happens.
            return true;
        }
    }

    @Override
    public void handleEventOnUI(AlarmRecordEvent event) {
        // Only the cloud list's day changes are followed. The day is compared first, so an event
        // for the day already shown starts no new query.
        if(event.getEventId() == R.id.calendar_sync_from_cloud_record) {
            Calendar date = event.getCalendar();
            LogUtils.debug("DeviceRecordQueryFragment", "handleEventOnUI Day = " + date.get(Calendar.DAY_OF_MONTH));
            LogUtils.debug("DeviceRecordQueryFragment", "handleEventOnUI Day = " + this.calendar.get(Calendar.DAY_OF_MONTH));
            if(!this.isSameDay(date)) {
                this.setQueryDate(date);
            }
        } else if(event.getEventId() == R.id.enable_title_tap) {
            this.onEnableTitleTap();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_choose_date) {
            this.showCalendar();
        } else if(id == R.id.tv_last_day) {
            // The query calendar is shifted in place and then passed back, so setQueryDate gets
            // the object that was already moved. Calendar rolls months and years: 1 March minus
            // one day gives the last day of February.
            this.getQueryCalendar().add(Calendar.DAY_OF_MONTH, -1);
            this.setQueryDate(this.getQueryCalendar());
        } else if(id == R.id.tv_next_day) {
            this.getQueryCalendar().add(Calendar.DAY_OF_MONTH, 1);
            this.setQueryDate(this.getQueryCalendar());
        } else if(id == R.id.human_record_query_btn) {
            this.openHumanRecordQuery();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The event filter is hidden in every case. When the app provider reports type 1, the date
        // chooser also gets a layout weight of 2 in its LinearLayout row.
        this.filterParent.setVisibility(View.GONE);
        if(AppServices.getAppProvider().getAppType() == 1) {
            this.filterParent.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.chooseDateLayout.getLayoutParams();
            params.weight = 2.0F;
            this.chooseDateLayout.setLayoutParams(params);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Existing rows are redrawn on return without rerunning the query; this is skipped if the
        // adapter does not exist yet.
        if(this.recordAdapter != null) {
            this.recordAdapter.notifyDataSetChanged();
        }

    }
}
