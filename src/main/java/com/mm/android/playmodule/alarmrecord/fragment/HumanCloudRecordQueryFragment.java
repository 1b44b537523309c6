/*
 * Shows cloud-stored human-detection records for one device channel as a fragment on top of
 * BaseRecordQueryFragment, which runs the query and owns the list, the adapter and the edit state
 * that this class drives. readArguments fixes the query date, event type and record type before
 * any query runs. After each query, onQueryFinished enables the title's edit button. The title
 * buttons, the back key and the date buttons then switch edit mode on and off through setEditable,
 * and onEditModeChanged relabels the title and swaps the bottom bar for the date bar. When cloud
 * storage is not open, showEmptyView shows a panel that opens the purchase service, and a
 * CloudStorageOpenedEvent reloads the list once storage becomes available.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.lorreno.pulltorefreshlistview.PullToRefreshBase.Mode;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.eventbus.event.CloudStorageOpenedEvent;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.adapter.RecordAdapter;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HumanCloudRecordQueryFragment extends BaseRecordQueryFragment implements CommonTitle.TitleClickListener {
    private CommonTitle commonTitle;
    /**
     * Panel shown in place of the empty view when this channel has no cloud storage; tapping it
     * opens the charge service.
     */
    private LinearLayout cloudNullLayout;

    public HumanCloudRecordQueryFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recordAdapter != null) {
            // Reloads the adapter's data as well as redrawing it, so records changed while the
            // fragment was paused show up on return.
            recordAdapter.refreshData();
            recordAdapter.notifyDataSetChanged();
        }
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
        // Keeps a copy of the bundle's Calendar, so moving the date here does not change the
        // object in the arguments; without a calendar the query starts from the current time.
        Calendar calendar = (Calendar) bundle.getSerializable("calendar");
        if (calendar == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = (Calendar) calendar.clone();
        }
        this.calendar = calendar;
        // Fixes the query to cloud human-detection records; each call appends another entry to
        // eventTypeList.
        eventType = RecordInfo.RecordEventType.CloudHeaderDetect;
        eventTypeList.add(RecordInfo.RecordEventType.CloudHeaderDetect);
        recordType = RecordInfo.RecordType.PublicCloud;
    }

    @Override
    protected void initContent() {
    }

    @Override
    public RecordAdapter createAdapter() {
        return new RecordAdapter(getActivity(), deviceSnCode);
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.play_module_fragment_human_record_query, viewGroup, false);
        initTitle(view);
        bindCloudNullClick(view);
        return view;
    }

    private void initTitle(View rootView) {
        commonTitle = (CommonTitle) rootView.findViewById(R.id.common_title);
        // The right slot starts as the edit icon, which onEditModeChanged swaps for a text or icon
        // label while editing.
        commonTitle.initView(R.drawable.play_module_common_title_back, R.drawable.play_module_common_title_edit_selector, R.string.play_module_record_query_human_detect);
        commonTitle.setTextColorLeft(R.color.c10);
        commonTitle.setTextColorRight(R.color.c10);
        commonTitle.setOnTitleClickListener(this);
        commonTitle.setVisibleBottom(8);
    }

    private void bindCloudNullClick(View rootView) {
        cloudNullLayout = (LinearLayout) rootView.findViewById(R.id.ll_cloud_null);
        cloudNullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                getEventTypeDescriptions();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Builds the channel arguments for the charge service, which is opened from the
     * cloud-storage-not-open panel.
     */
    private void getEventTypeDescriptions() {
        Bundle bundle = new Bundle();
        bundle.putString("CHANNEL_UUID", channelUuid);
        bundle.putString("DEVICE_SNCODE", deviceSnCode);
        // The channel index is held as a string; a value that is not a number, for example "abc",
        // is sent as 0 and logged instead of failing the click.
        try {
            bundle.putInt("CHANNEL_INDEX", Integer.valueOf(channelIndex));
        } catch (NumberFormatException e) {
            bundle.putInt("CHANNEL_INDEX", 0);
            LogUtils.e("channelIndexerror", "channel_Index_error");
        }
        UnifiedApi.getAppProvider().openChargeService(getActivity(), bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This screen already is the human-detection query, so the inherited button that would
        // open it is hidden.
        humanRecordQueryButton.setVisibility(View.GONE);
    }

    @Override
    public void onAllSelectedChanged(boolean isAllSelected) {
        // In edit mode, the left title action follows the select-all state, and edit mode stays on.
        if (canShowProgress()) {
            onDeleteModeChanged(isAllSelected);
        }
    }

    @Override
    protected void onQueryFinished(boolean hasData) {
        // A shared device without cloud-record management rights never gets the edit button, even
        // when records were found.
        if (isShareFrom && !hasCloudRecordManageAuthority) {
            commonTitle.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        } else {
            commonTitle.setTitleEnabled(hasData, CommonTitle.ID_RIGHT);
        }
    }

    /**
     * Only positions 0 (left) and 2 (right) are handled; any other value changes nothing.
     */
    private void setTitleAt(int stringId, int leftOrRight) {
        switch (leftOrRight) {
            case 0:
                commonTitle.setTitleLeft(stringId);
                break;
            case 2:
                commonTitle.setTitleRight(stringId);
                break;
        }
    }

    private void setIconAt(int iconResId, int leftOrRight) {
        switch (leftOrRight) {
            case 0:
                commonTitle.setIconLeft(iconResId);
                break;
            case 2:
                commonTitle.setIconRight(iconResId);
                break;
        }
    }

    @Override
    public void onDeleteModeChanged(boolean isSelectedAll) {
        if (OemConfig.getInstance().isIconTitleStyle()) {
            // In icon-style title mode the left slot shows a select-all icon, and it is checked
            // when everything is selected.
            setTitleAt(isSelectedAll ? R.drawable.common_nav_icon_selectall : R.drawable.common_nav_icon_select, 0);
        } else {
            setTitleAt(isSelectedAll ? R.string.play_module_common_title_cancel_select_all : R.string.play_module_common_title_select_all, 0);
        }
    }

    @Override
    public void onEditModeChanged(boolean isEditMode) {
        // Share, download and delete start disabled on every mode change, so none of them acts
        // before records are selected.
        ClickUtils.setEnabled(false, socialShareLayout, downloadLayout, deleteLayout);
        if (isEditMode) {
            // Pull-to-refresh is switched off while editing so a reload cannot replace the list
            // during a selection.
            refreshGridView.setMode(Mode.DISABLED);
            bottomBarLayout.setVisibility(View.VISIBLE);
            dateSelectTitleLayout.setVisibility(View.GONE);
            if (OemConfig.getInstance().isIconTitleStyle()) {
                setTitleAt(R.drawable.play_module_nav_icon_save_selector, 2);
                setTitleAt(R.drawable.common_nav_icon_select, 0);
            } else {
                setTitleAt(R.string.common_complete, 2);
                setTitleAt(R.string.play_module_common_title_select_all, 0);
            }
        } else {
            refreshGridView.setMode(Mode.BOTH);
            bottomBarLayout.setVisibility(View.GONE);
            dateSelectTitleLayout.setVisibility(View.VISIBLE);
            // Leaving edit mode puts back the icons that initTitle set, replacing the labels
            // written while editing.
            setIconAt(R.drawable.play_module_common_title_edit_selector, 2);
            setIconAt(R.drawable.play_module_common_title_back, 0);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_video_record_social_share) {
            shareRecord();
        } else if (id == R.id.ll_video_record_down_load) {
            downloadRecords();
        } else if (id == R.id.ll_video_record_delete) {
            deleteRecords();
        } else if (id == R.id.tv_choose_date) {
            showCalendar();
            if (canShowProgress()) {
                setEditable(false);
            }
        } else if (id == R.id.tv_last_day) {
            // Calendar.add rolls over month ends, so stepping back from 1 March gives the last day
            // of February.
            getQueryCalendar().add(Calendar.DAY_OF_MONTH, -1);
            setQueryDate(getQueryCalendar());
            if (canShowProgress()) {
                setEditable(false);
            }
        } else if (id == R.id.tv_next_day) {
            getQueryCalendar().add(Calendar.DAY_OF_MONTH, 1);
            setQueryDate(getQueryCalendar());
            if (canShowProgress()) {
                setEditable(false);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onTitleClick(int position) {
        switch (position) {
            case CommonTitle.ID_LEFT:
                // canShowProgress() works here as the edit-mode test: while editing, the left
                // button toggles select-all instead of going back.
                if (recordAdapter != null && canShowProgress()) {
                    recordAdapter.setAllSelected(hasSelectableRecords(recordAdapter));
                } else if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case CommonTitle.ID_RIGHT:
                boolean showingProgress = canShowProgress();
                // Edit mode cannot be entered on an empty list; leaving edit mode is always
                // allowed.
                if (recordAdapter != null && !showingProgress && recordAdapter.isEmpty()) {
                    return;
                }
                setEditable(!showingProgress);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isBackPressBlocked() {
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            // Back is handled in order: a visible calendar takes it first, then an open edit mode
            // is closed, and only then is the back stack popped and the base class asked.
            Fragment calendarFragment = getActivity().getSupportFragmentManager().findFragmentByTag(RecordCalendarFragment.class.getSimpleName());
            if (calendarFragment != null && calendarFragment.isAdded() && calendarFragment.isVisible()) {
                LogUtils.debug("RecordManagerActivity", "onKeyDown = " + calendarFragment.getClass().getSimpleName());
                ((BaseFragment) calendarFragment).isBackPressBlocked();
                return true;
            }
            if (canShowProgress()) {
                setEditable(false);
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
    public void showEmptyView(boolean show) {
        // The not-open panel replaces the usual empty view only for the owner's own device, only
        // when the list is empty and only when the build supports cloud storage.
        if (cloudStorageNotOpen && !isShareFrom && show && MediaPlayFuncSupportUtils.isCloudStorageSupported()) {
            cloudNullLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        } else {
            cloudNullLayout.setVisibility(View.GONE);
            super.showEmptyView(show);
        }
    }

    /**
     * Delivered on the main thread because a reload touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudOpenedEvent(CloudStorageOpenedEvent event) {
        boolean beforeCloudStorageNotOpen = cloudStorageNotOpen;
        try {
            DHChannel dhChannel = UnifiedApi.getDeviceCacheManager().getChannel(deviceSnCode, channelIndex);
            // Storage counts as not open when the channel's strategy status is notExist or
            // expired; any failure to read the channel, such as a missing cache entry, counts as
            // open.
            cloudStorageNotOpen = DHChannel.StorageStatus.notExist.name().equals(dhChannel.getStorageStrategyStatus()) || DHChannel.StorageStatus.expired.name().equals(dhChannel.getStorageStrategyStatus());
        } catch (Exception e) {
            cloudStorageNotOpen = false;
        }
        // Reload the records once cloud storage has become available
        if (!cloudStorageNotOpen && beforeCloudStorageNotOpen) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Updates the stored arguments so they match the new storage state.
                bundle.putSerializable("cloud_storage_not_open", false);
            }
            refresh(true);
        }
    }
}
