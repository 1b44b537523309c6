/*
 * Shows one channel's cloud recordings for a chosen day as a list, with day stepping, an
 * event-type filter and an edit mode for sharing, downloading and deleting the selected records.
 * The day is kept in step with a device-record page over the event bus: initContent posts this
 * page's day, and handleEventOnUI takes the other page's day unless it is the same day. Title bar
 * taps arrive in cancelCallback, which toggles edit mode, selects all or finishes.
 * onEditModeChanged then swaps the title resources, the bottom bar and the pull-refresh mode. When
 * cloud storage is not open, a placeholder opens the charge service, and a CloudStorageOpenedEvent
 * re-checks the channel and refreshes the list.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.lorreno.pulltorefreshlistview.PullToRefreshBase.Mode;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.dialog.GridDialog.CommonData;
import com.mm.android.mobilecommon.entity.ChannelUuidUtils;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.eventbus.event.CloudStorageOpenedEvent;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonSwitchTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.adapter.RecordAdapter;
import com.mm.android.playmodule.alarmrecord.event.AlarmRecordEvent;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云录像查询页面
 */
public class CloudRecordQueryFragment extends BaseRecordQueryFragment implements CommonSwitchTitle.TitleClickListener {
    private CommonSwitchTitle titleBar;
    //云存储未开通 空白
    private LinearLayout emptyLayout;
    /**
     * Set from the arguments in readArguments and written back in saveArguments. It is one of the
     * conditions for showing the human-record query button.
     */
    private boolean isHumanRecordSupported = false;

    @Override
    public void handleEventOnUI(AlarmRecordEvent event) {
        // Only two event ids are handled here; any other event is ignored.
        if (event.getEventId() == R.id.calendar_sync_from_device_record) {
            Calendar calendar = event.getCalendar();
            LogUtils.d("CloudRecordQueryFragment", "handleEventOnUI Day = " + calendar.get(Calendar.DAY_OF_MONTH));
            LogUtils.d("CloudRecordQueryFragment", "handleEventOnUI Day = " + this.calendar.get(Calendar.DAY_OF_MONTH));

            // Returning early stops the day from being re-applied when the device page reports the
            // day this page already shows.
            if (this.isSameDay(calendar)) {
                return;
            }

            this.setQueryDate(calendar);
        } else if (event.getEventId() == R.id.enable_title_tap) {
            // Restores the same tab enabled states that initTitleBar sets up.
            this.getEventTypeDescriptions();
        }

    }

    private void getEventTypeDescriptions() {
        ClickUtils.setEnabled(true, new View[]{titleBar.getTabView(2)});
        ClickUtils.setEnabled(false, new View[]{titleBar.getTabView(1)});
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // App type 1 starts on all cloud records; any other app type starts on cloud alarm
        // messages.
        eventType = UnifiedApi.getAppProvider().getAppType() == 1 ? RecordInfo.RecordEventType.CloudAll : RecordInfo.RecordEventType.CloudAlarmMsg;
        eventTypeList.add(RecordInfo.RecordEventType.CloudAll);
        recordType = RecordInfo.RecordType.PublicCloud;
        Calendar handlerDate = null;
        // If arguments exist but hold no "calendar" entry, handlerDate stays null and the
        // inherited calendar is left unchanged; with no arguments at all, today is used.
        if (getArguments() != null) {
            handlerDate = (Calendar) getArguments().getSerializable("calendar");
        } else {
            handlerDate = Calendar.getInstance();
        }

        if (handlerDate != null) {
            // The clone keeps later day stepping from changing the Calendar instance held in the
            // arguments Bundle.
            this.calendar = (Calendar) handlerDate.clone();
        }
        isHumanRecordSupported = getArguments() != null && getArguments().getBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD", false);
    }

    @Override
    protected void saveArguments(Bundle outState) {
        super.saveArguments(outState);
        // Stores the flag under the same key that readArguments looks up.
        outState.putBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD", isHumanRecordSupported);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.play_module_fragment_cloud_record_query, container, false);
        // The title bar and the empty view are bound before the view is returned, so the later
        // handlers can use them.
        this.initTitleBar(view);
        this.bindEmptyView(view);
        return view;
    }

    private void bindEmptyView(View view) {
        this.emptyLayout = (LinearLayout) view.findViewById(R.id.ll_cloud_null);
        this.emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tapping the cloud-not-open placeholder starts the charge-service flow for this
                // channel.
                CloudRecordQueryFragment.this.registerActionReceiver();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            // "BaseRecordQueryFragment" is the tag queryAllRecords uses for the human-record page
            // it adds on top, so results also reach that page while it is showing.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("BaseRecordQueryFragment");
            if (ClickUtils.isFragmentAvailable(fragment)) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    private void registerActionReceiver() {
        Bundle bundle = new Bundle();
        bundle.putString("CHANNEL_UUID", this.channelUuid);
        bundle.putString("DEVICE_SNCODE", this.deviceSnCode);

        try {
            // channelIndex is a String; a value that does not parse, such as "abc" or null, throws
            // NumberFormatException and falls back to index 0.
            bundle.putInt("CHANNEL_INDEX", Integer.valueOf(this.channelIndex));
        } catch (NumberFormatException e) {
            bundle.putInt("CHANNEL_INDEX", 0);
            LogUtils.e("channelIndexerror", "channel_Index_error");
        }

        bundle.putInt("request_code", 1);
        UnifiedApi.getAppProvider().openChargeService(this.getActivity(), bundle);
    }

    private void initTitleBar(View view) {
        this.titleBar = (CommonSwitchTitle) view.findViewById(R.id.common_switch_title);
        titleBar.setIcons(R.drawable.common_image_nav_back, R.drawable.play_module_common_title_edit_selector, R.drawable.play_module_record_list_cloud_selector, R.drawable.play_module_record_list_device_selector);
        this.titleBar.setOnTitleClickListener(this);
        // Tab 2 starts enabled and tab 1 disabled; getEventTypeDescriptions reapplies this state
        // when the enable_title_tap event arrives.
        this.titleBar.getTabView(2).setEnabled(true);
        this.titleBar.getTabView(1).setEnabled(false);
        this.titleBar.setVisibleBottomDivider(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The human-record button needs app type 0, device support and either of the two
        // authorities; onEditModeChanged repeats this rule and also hides the button while
        // editing.
        if (UnifiedApi.getAppProvider().getAppType() == 0 && isHumanRecordSupported && (hasCloudRecordManageAuthority || hasVideoRecordAuthority)) {
            this.humanRecordQueryButton.setVisibility(View.VISIBLE);
        } else {
            this.humanRecordQueryButton.setVisibility(View.GONE);
        }
        // For app type 1 the event-type filter is shown, and the date chooser's weight is set to 3
        // so that both share the row.
        if (UnifiedApi.getAppProvider().getAppType() == 1) {
            filterParent.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chooseDateLayout.getLayoutParams();
            layoutParams.weight = 3;
            chooseDateLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public RecordAdapter createAdapter() {
        return new RecordAdapter(this.getActivity(), this.deviceSnCode);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        // Each of the share, download and delete branches reports a statistics event before it
        // acts on the selection.
        if (viewId == R.id.ll_video_record_social_share) {

            UnifiedApi.getStatistics().onEvent("C17_cloud_Record_List_Share", "C17_cloud_Record_List_Share");
            this.shareRecord();
        } else if (viewId == R.id.ll_video_record_down_load) {

            UnifiedApi.getStatistics().onEvent("C16_cloud_Record_List_Download", "C16_cloud_Record_List_Download");
            this.downloadRecords();
        } else if (viewId == R.id.ll_video_record_delete) {

            UnifiedApi.getStatistics().onEvent("C15_cloud_Record_List_Delete", "C15_cloud_Record_List_Delete");
            this.deleteRecords();
        } else if (viewId == R.id.tv_choose_date) {
            // Opening the calendar and stepping the day both call setEditable(false) when
            // canShowProgress is true, the same check that back handling uses to leave edit mode.
            this.showCalendar();
            if (this.canShowProgress()) {
                this.setEditable(false);
            }
        } else if (viewId == R.id.tv_last_day) {
            // This steps one day back. Larger fields roll over, so 1 March
            // becomes the last day of February.
            this.getQueryCalendar().add(Calendar.DAY_OF_MONTH, -1);
            this.setQueryDate(this.getQueryCalendar());
            if (this.canShowProgress()) {
                this.setEditable(false);
            }
        } else if (viewId == R.id.tv_next_day) {
            // Day fields roll over here as well, so 31 December becomes 1 January of the next
            // year.
            this.getQueryCalendar().add(Calendar.DAY_OF_MONTH, 1);
            this.setQueryDate(this.getQueryCalendar());
            if (this.canShowProgress()) {
                this.setEditable(false);
            }
        } else if (viewId == R.id.human_record_query_btn) {
            this.queryAllRecords();
        } else if (viewId == R.id.ll_filter_parent) {
            this.showEventTypeDialog();
        }
        // The tracking call runs after every branch, including clicks on ids that no branch
        // matches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void queryAllRecords() {
        // Fast repeat taps are dropped so the human-record page is not added twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        HumanCloudRecordQueryFragment humanCloudRecordQueryFragment = new HumanCloudRecordQueryFragment();
        // The new page is given this fragment's own arguments Bundle object, so the "calendar"
        // entry is also written into this fragment's arguments.
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("calendar", getQueryCalendar());
        humanCloudRecordQueryFragment.setArguments(bundle);

        // The page is added on top of this one with a back-stack entry, and isBackPressBlocked
        // finds it again by this tag.
        this.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, humanCloudRecordQueryFragment, "BaseRecordQueryFragment").addToBackStack(null).commit();
    }

    @Override
    public void onAllSelectedChanged(boolean allSelected) {
        // In edit mode, the left title action follows the select-all state, and edit mode stays on.
        if (this.canShowProgress()) {
            this.onDeleteModeChanged(allSelected);
        }

    }

    @Override
    public void onDeleteModeChanged(boolean isAllSelected) {
        // The icon title style shows select-all as a drawable; other styles show it as text.
        // Gravity 0 targets the left title.
        if (OemConfig.getInstance().isIconTitleStyle()) {
            setTitleRes(isAllSelected ? R.drawable.common_nav_icon_selectall : R.drawable.common_nav_icon_select, 0);
        } else {
            setTitleRes(isAllSelected ? R.string.play_module_common_title_cancel_select_all : R.string.play_module_common_title_select_all, 0);
        }
    }

    @Override
    public void onEditModeChanged(boolean isEdit) {

        // Share, download and delete start disabled on every mode switch, in both directions.
        ClickUtils.setEnabled(false, socialShareLayout, this.downloadLayout, this.deleteLayout);
        if (isEdit) {
            //禁用左右刷新
            this.refreshGridView.setMode(Mode.DISABLED);
            this.bottomBarLayout.setVisibility(View.VISIBLE);
            this.dateSelectTitleLayout.setVisibility(View.GONE);
            if (OemConfig.getInstance().isIconTitleStyle()) {
                // In edit mode the right slot gets save or complete and the left slot gets
                // select-all.
                setTitleRes( R.drawable.play_module_nav_icon_save_selector, 3);
                setTitleRes( R.drawable.common_nav_icon_select, 0);
            } else {
                setTitleRes(R.string.common_complete, 3);
                setTitleRes(R.string.play_module_common_title_select_all, 0);
            }
        } else {
            this.refreshGridView.setMode(Mode.BOTH);
            this.bottomBarLayout.setVisibility(View.GONE);
            this.dateSelectTitleLayout.setVisibility(View.VISIBLE);
            // Leaving edit mode restores the edit and back icons through setIconRes rather than
            // setTitleRes.
            setIconRes(R.drawable.play_module_common_title_edit_selector, 3);
            setIconRes(R.drawable.play_module_common_title_back, 0);
        }

        if (UnifiedApi.getAppProvider().getAppType() == 0) {
            if (!isEdit && this.isHumanRecordSupported && (hasCloudRecordManageAuthority || this.hasVideoRecordAuthority)) {
                this.humanRecordQueryButton.setVisibility(View.VISIBLE);
            } else {
                this.humanRecordQueryButton.setVisibility(View.GONE);
            }
        } else {
            this.humanRecordQueryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void cancelCallback(int type) {
        // The type follows setTitleRes slots: 0 is the left action and 3 is the right action. Type
        // 1 and unknown types do nothing.
        switch (type) {
            case 0:
                // While editing, the left action changes the selection; otherwise it acts as back
                // and ends the page with finishWithResult.
                if (this.recordAdapter != null && this.canShowProgress()) {
                    this.recordAdapter.setAllSelected(hasSelectableRecords(this.recordAdapter));
                } else {
                    this.finishWithResult();
                }
                break;
            case 1:
            default:
                break;
            case 2:
                // Leaves edit mode first, then re-syncs the day to the device page, asks it to
                // query and re-enables the title taps.
                if (this.canShowProgress()) {
                    this.setEditable(false);
                }

                this.initContent();
                this.queryLocalRecords();
                this.enableTitleTap();
                break;
            case 3:
                boolean canShowProgress = this.canShowProgress();

                // Returning early keeps an empty list from entering edit mode, although leaving
                // edit mode is always allowed.
                if (this.recordAdapter != null && !canShowProgress && this.recordAdapter.isEmpty()) {
                    return;
                }

                // This toggles edit mode. Case 3 is the last label, so no break is needed.
                this.setEditable(!canShowProgress);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the adapter each time the page resumes, for example after the human-record
        // page on top is popped.
        if (this.recordAdapter != null) {
            this.recordAdapter.refreshData();
            this.recordAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showEmptyView(boolean showEmptyView) {
        // The cloud placeholder is shown only when storage is not open, the page is not opened
        // from a share, an empty view is requested and cloud storage is supported. In all other
        // cases the base empty view handling is used.
        if (!this.cloudStorageNotOpen || this.isShareFrom || !showEmptyView || !MediaPlayFuncSupportUtils.isCloudStorageSupported()) {
            this.emptyLayout.setVisibility(View.GONE);
            super.showEmptyView(showEmptyView);
        } else {
            this.emptyLayout.setVisibility(View.VISIBLE);
            // The loading progress is hidden because the placeholder replaces the list content.
            this.loadingProgress.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean isBackPressBlocked() {
        // With no activity attached, the back press is consumed.
        if (getActivity() == null) {
            return true;
        }

        //先把剩下的liveplayback出掉
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(RecordCalendarFragment.class.getSimpleName());
        // An open calendar page gets the back press. Its own return value is not used, and this
        // method returns true.
        if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
            LogUtils.d("RecordManagerActivity", "onKeyDown = " + fragment.getClass().getSimpleName());
            ((BaseFragment) fragment).isBackPressBlocked();
            return true;
        }
        // An open human-record page, found by the tag queryAllRecords used, is handled the same
        // way.
        Fragment fragment2 = getActivity().getSupportFragmentManager().findFragmentByTag("BaseRecordQueryFragment");
        if (fragment2 != null && fragment2.isAdded() && fragment2.isVisible()) {
            LogUtils.d("RecordManagerActivity", "onKeyDown = " + fragment2.getClass().getSimpleName());
            ((BaseFragment) fragment2).isBackPressBlocked();
            return true;
        }
        // While editing, back only leaves edit mode and keeps the page open.
        if (this.canShowProgress()) {
            this.setEditable(false);
            return true;
        }
        // Otherwise the page finishes with a result before the base class decides.
        this.finishWithResult();
        return super.isBackPressBlocked();
    }

    private void queryLocalRecords() {
        // Asks the device record page, over the event bus, to query the day currently shown here.
        EventBus.getDefault().post(new AlarmRecordEvent(R.id.go_device_record_query, this.getQueryCalendar()));
    }

    @Override
    protected void onQueryFinished(boolean hasMore) {
        // The right title is always disabled on a shared page without manage authority; in every
        // other case hasMore controls it.
        if (isShareFrom && !hasCloudRecordManageAuthority) {
            this.titleBar.setTitleEnabled(false, 3);
        } else {
            this.titleBar.setTitleEnabled(hasMore, 3);
        }
    }

    @Override
    protected void onArgumentsRead() {
        // The list always starts with a preselected "all" entry. One entry is then added for each
        // capability the cached channel reports, in the order human, vehicle, face and sound. For
        // example, a channel with AiCar and FaceDetect gives all, vehicle and face; a missing
        // channel gives only all.
        this.commonDataList = new ArrayList();
        CommonData<RecordInfo.RecordEventType> commonData = new CommonData<>(getString(R.string.play_module_event_type_all), 0, R.drawable.livepreview_bottom_check, RecordInfo.RecordEventType.CloudAll);
        commonData.setSelect(true);
        this.commonDataList.add(commonData);
        DHChannel dhChannel = UnifiedApi.getDeviceCacheManager().getChannel(this.deviceSnCode, this.channelIndex);
        if (dhChannel != null && dhChannel.hasAbilityInDevice("HeaderDetect")) {
            CommonData<RecordInfo.RecordEventType> headerDetectData = new CommonData(getString(R.string.human), R.drawable.livepreview_icon_person, R.drawable.livepreview_bottom_check, RecordInfo.RecordEventType.CloudHeaderDetect);
            this.commonDataList.add(headerDetectData);
        }
        if (dhChannel != null && dhChannel.hasAbilityInDevice("AiCar")) {
            CommonData<RecordInfo.RecordEventType> carData = new CommonData(getString(R.string.play_module_event_type_vehicle), R.drawable.livepreview_icon_vehicle, R.drawable.livepreview_bottom_check, RecordInfo.RecordEventType.CloudVehicle);
            this.commonDataList.add(carData);
        }
        if (dhChannel != null && dhChannel.hasAbilityInDevice("FaceDetect")) {
            CommonData<RecordInfo.RecordEventType> faceDetectData = new CommonData(getString(R.string.device_manager_key_type_face), R.drawable.livepreview_icon_face, R.drawable.livepreview_bottom_check, RecordInfo.RecordEventType.CloudFace);
            this.commonDataList.add(faceDetectData);
        }
        if (dhChannel != null && dhChannel.hasAbilityInDevice("AbAlarmSound")) {
            CommonData<RecordInfo.RecordEventType> SDData = new CommonData(getString(R.string.play_module_event_type_sound), R.drawable.livepreview_icon_abnormalsound, R.drawable.livepreview_bottom_check, RecordInfo.RecordEventType.CloudAbnormalSound);
            this.commonDataList.add(SDData);
        }
    }

    private void setTitleRes(int resId, int gravity) {
        // Gravity 3 sets the right title and 0 the left one; any other value is ignored.
        if (gravity == 3) {
            titleBar.setTitleRight(resId);
        } else if (gravity == 0) {
            titleBar.setTitleLeft(resId);
        }
    }

    private void setIconRes(int resId, int gravity) {
        // Uses the same gravity mapping as setTitleRes, but for icons.
        if (gravity == 3) {
            titleBar.setIconRight(resId);
        } else if (gravity == 0) {
            titleBar.setIconLeft(resId);
        }
    }


    @Override
    protected void initContent() {
        // Posts a clone, so a receiver that keeps the calendar is not changed when this page later
        // steps the day.
        EventBus.getDefault().post(new AlarmRecordEvent(R.id.calendar_sync_from_cloud_record, (Calendar) this.getQueryCalendar().clone()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudOpenedEvent(CloudStorageOpenedEvent re) {
        // Keeps the earlier not-open state so that a change can be detected below.
        boolean isAlarmMessageOpen = cloudStorageNotOpen;
        try {
            String devideSn = ChannelUuidUtils.getDeviceSn(channelUuid);
            String channelNum = ChannelUuidUtils.getChannelId(channelUuid);
            DHChannel dhChannel = UnifiedApi.getDeviceCacheManager().getChannel(devideSn, channelNum);
            // Storage counts as not open only when the channel's strategy status is notExist or
            // expired.
            cloudStorageNotOpen = DHChannel.StorageStatus.notExist.name().equals(dhChannel.getStorageStrategyStatus())
                    || DHChannel.StorageStatus.expired.name().equals(dhChannel.getStorageStrategyStatus());
        } catch (Exception e) {
            // Any failure, including a missing cached channel, counts as storage open.
            cloudStorageNotOpen = false;
        }

        // Refreshes only when storage moves from not open to open. The arguments flag is cleared
        // as well, so a later read of the arguments sees storage as open.
        if (!cloudStorageNotOpen && isAlarmMessageOpen) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                bundle.putSerializable("cloud_storage_not_open", false);
            }
            refresh(true);
        }
    }
}
