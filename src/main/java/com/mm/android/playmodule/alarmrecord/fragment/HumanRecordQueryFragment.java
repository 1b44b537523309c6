/*
 * Shows one day of device-local records on a screen pushed onto the fragment back stack, taking
 * its day from the "calendar" argument. initQueryParams fixes the event type and record type after
 * the base class reads its parameters. The day buttons and the date picker move the selected day
 * and reload through loadRecords. The screen closes by popping the back stack, either from the
 * title's back arrow or from the back key when no RecordSearchFragment overlay is visible.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.PlayModuleResources.DrawableRes;
import com.mm.android.playmodule.PlayModuleResources.IdRes;
import com.mm.android.playmodule.PlayModuleResources.LayoutRes;
import com.mm.android.playmodule.PlayModuleResources.StringRes;
import com.mm.android.playmodule.liveplaybackmix.RecordSearchFragment;

import java.io.Serializable;
import java.util.Calendar;

public class HumanRecordQueryFragment extends RecordQueryBaseFragment implements CommonTitle.TitleClickListener {
    public HumanRecordQueryFragment() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(LayoutRes.play_module_fragment_human_record_query, parent, false);
        CommonTitle title = (CommonTitle)root.findViewById(IdRes.common_title);
        title.initView(DrawableRes.play_module_common_title_back, 0, StringRes.play_module_record_query_human_detect);
        title.setOnTitleClickListener(this);
        // 8 is View.GONE, passed to setVisibleBottom.
        title.setVisibleBottom(8);
        return root;
    }

    @Override
    protected void initRecords() {
    }

    @Override
    public com.mm.android.playmodule.alarmrecord.adapter.RecordAdapter createAdapter() {
        // The adapter gets the inherited channelId as its second argument.
        return new com.mm.android.playmodule.alarmrecord.adapter.RecordAdapter(this.getActivity(), this.channelId);
    }

    @Override
    protected void initQueryParams() {
        // The base parameters are read first, so the assignments below override them.
        super.initQueryParams();
        Bundle args = this.getArguments();
        // With no arguments at all, only the base class's choices apply and no day is set here.
        if(args != null) {
            Serializable serializable = args.getSerializable("calendar");
            if(serializable == null) {
                // A missing day falls back to the current moment. A given day is cloned, so moving
                // this screen's day does not move the caller's Calendar.
                this.selectedCalendar = Calendar.getInstance();
            } else {
                Calendar calendar = (Calendar)serializable;
                this.selectedCalendar = (Calendar)calendar.clone();
            }

            this.recordEventType = RecordInfo.RecordEventType.DeviceAll;
            // Appended to the inherited list rather than replacing it.
            this.eventTypes.add(RecordInfo.RecordEventType.DeviceAll);
            this.recordType = RecordInfo.RecordType.DeviceLocal;
        }

    }

    @Override
    public void onTitleClick(int position) {
        // Only position 0 is handled, and with an empty back stack the tap does nothing.
        if(position == 0) {
            if(this.getFragmentManager() != null && this.getFragmentManager().getBackStackEntryCount() > 0) {
                this.getFragmentManager().popBackStack();
            }

        }
    }

    @Override
    protected void onLoadingChanged(boolean loading) {
    }

    @Override
    public boolean onBackPressed() {
        if(this.getActivity() != null && this.getActivity().getSupportFragmentManager() != null) {
            // A visible RecordSearchFragment gets the back press instead, and the key is consumed.
            Fragment fragment = this.getActivity().getSupportFragmentManager().findFragmentByTag(RecordSearchFragment.class.getSimpleName());
            if(fragment != null && fragment.isAdded() && fragment.isVisible()) {
                LogUtils.debug("RecordManagerActivity", "onKeyDown = " + fragment.getClass().getSimpleName());
                ((BaseFragment)fragment).onBackPressed();
                return true;
            } else {
                // This screen is popped when anything is on the stack, then the base class decides
                // the return value.
                if(this.getFragmentManager() != null && this.getFragmentManager().getBackStackEntryCount() > 0) {
                    this.getFragmentManager().popBackStack();
                }

                return super.onBackPressed();
            }
        } else {
            // With no host activity or fragment manager the key is consumed.
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == IdRes.tv_choose_date) {
            this.showDatePicker();
        } else if(id == IdRes.tv_last_day) {
            // 5 is Calendar.DAY_OF_MONTH, so this steps back one day in place, rolling the month
            // when needed, and then reloads for the moved calendar.
            this.currentCalendar().add(5, -1);
            this.loadRecords(this.currentCalendar());
        } else if(id == IdRes.tv_next_day) {
            this.currentCalendar().add(5, 1);
            this.loadRecords(this.currentCalendar());
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 8 is View.GONE, so the inherited top bar is hidden on this screen.
        this.topBar.setVisibility(8);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows already loaded are refreshed without a new query, once the adapter exists.
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }
}
