/*
 * Drives the local video storage settings screen of a device or channel as the passive view for a
 * LocalStoragePresenter. Taps on the two storage switches, the time schedule item and the stream
 * type item are forwarded to the presenter. The presenter calls back through the View2 methods to
 * set switch states, loading spinners, visibility and the stream type name. The presenter is built
 * in createPresenter and fed the host activity's intent in initData. The stream type picker is
 * held in a field so its confirm handler and showExitConfirmDialog can reach it.
 */
package com.mm.android.devicemodule.devicemanager.p_localstorage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.constract.LocalStorageContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.devicemodule.devicemanager.presenter.LocalStoragePresenter;
import com.mm.android.mobilecommon.dialog.SingleWheelPickerDialog;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;

/**
 * The fragment registers itself as click, switch and title listener, so every user action on the
 * screen arrives at one of the callback methods below.
 */
public class LocalStorageFragment<T extends LocalStorageContract.Presenter> extends BaseManagerFragment<T> implements View.OnClickListener, LocalStorageContract.View2, CommonItem.OnCommonSwitchClickListener, CommonTitle.TitleClickListener {
    protected CommonTitle titleBar;
    protected LinearLayout videoStorageLayout;
    protected CommonItem videoStorageSwitch;
    protected LinearLayout normalStorageLayout;
    protected CommonItem normalVideoStorageSwitch;
    protected CommonItem timeScheduleItem;
    protected CommonItem streamTypeItem;
    /**
     * Holds the last picker built by showStreamTypeDialog; it is null before the first picker and
     * after showExitConfirmDialog.
     */
    protected SingleWheelPickerDialog streamTypeDialog;
    public LocalStorageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_local_storage, container, false);
    }

    @Override
    protected View createAnchorView(View rootView) {
        this.titleBar = (CommonTitle)rootView.findViewById(R.id.title);
        this.titleBar.initView(R.drawable.common_image_nav_back, 0, R.string.device_manager_local_video_plan);
        // Routes the title bar's button presses to onDialogConfirm.
        this.titleBar.setOnTitleClickListener(this);
        return this.titleBar;
    }

    @Override
    protected void initViews(View rootView) {
        this.normalStorageLayout = (LinearLayout)rootView.findViewById(R.id.normal_video_storage_switch_ll);
        this.videoStorageLayout = (LinearLayout)rootView.findViewById(R.id.video_storage_switch_ll);
        this.videoStorageSwitch = (CommonItem)rootView.findViewById(R.id.video_storage_switch);
        videoStorageSwitch.setTitle(R.string.device_settings_record_storage);
        videoStorageSwitch.setSubVisible(false);
        this.normalVideoStorageSwitch = (CommonItem)rootView.findViewById(R.id.normal_video_storage_switch);
        normalVideoStorageSwitch.setTitle(R.string.device_manager_normal_record_storage);
        normalVideoStorageSwitch.setSubVisible(false);
        this.timeScheduleItem = (CommonItem)rootView.findViewById(R.id.time_schedule_setup);
        timeScheduleItem.setTitle(R.string.device_manager_time_schedule_setup);
        this.streamTypeItem = (CommonItem)rootView.findViewById(R.id.stream_type_config_item);
        streamTypeItem.setTitle(R.string.device_manager_stream_type_setting);
        // The stream type item starts with its subtitle and spinner showing and is not clickable,
        // so taps reach onClick only after the presenter calls setStreamTypeClickable(true).
        streamTypeItem.setSubVisible(true);
        streamTypeItem.setLoadingVisible(true);
        this.streamTypeItem.setOnClickListener(this);
        streamTypeItem.setClickable(false);
        this.timeScheduleItem.setOnClickListener(this);
        this.videoStorageSwitch.setOnSwitchClickListener(this);
        this.normalVideoStorageSwitch.setOnSwitchClickListener(this);
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        // Replaces any presenter set by the base call with one bound to this view.
        this.presenter = new LocalStoragePresenter<>(this);
    }

    @Override
    protected void initData() {
        ((LocalStorageContract.Presenter)this.presenter).dispatchIntentData(this.getActivity().getIntent());
    }

    @Override
    public void onDialogConfirm(int id) {
        // 0 is the title's back button
        if(id == 0) {
            // Closes the host activity rather than popping the fragment.
            this.getActivity().finish();
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if(view == this.timeScheduleItem) {
            ((LocalStorageContract.Presenter)this.presenter).gotoTimeSchedule();
        } else if(view == this.streamTypeItem) {
            ((LocalStorageContract.Presenter)this.presenter).onStreamTypeItemClick();
        }
        // Reports the click for tracking after the presenter has been called, for both items and
        // any other view.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCommonSwitchClick(View view) {
        // The switch is not flipped here: the presenter is asked for the opposite of the current
        // state, and the visible state changes only when it calls setLocalStorageSwitchChecked.
        if(view == this.videoStorageSwitch) {
            ((LocalStorageContract.Presenter)this.presenter).setDeviceSwitch(DHDevice.AbilitysSwitch.localStorageEnable.name(), !this.videoStorageSwitch.isSwitchSelected());
        } else if(view == this.normalVideoStorageSwitch) {
            // dev is null when no channel is set or the provider has no device for that id.
            DHDevice dev = ((LocalStorageContract.Presenter)this.presenter).getChannel() == null ? null : UnifiedApi.getDeviceProvider().getDeviceById(((LocalStorageContract.Presenter)this.presenter).getChannel().getDeviceId());
            // multi-channel devices with per-channel storage ability switch the channel instead of the device
            if(((LocalStorageContract.Presenter)this.presenter).getChannel() != null && ((LocalStorageContract.Presenter)this.presenter).getChannel().hasAbilityInDevice("ChnLocalStorage") && dev != null && dev.getChannelNum() > 1) {
                ((LocalStorageContract.Presenter)this.presenter).setChannelSwitch(DHDevice.AbilitysSwitch.localRecord.name(), !this.normalVideoStorageSwitch.isSwitchSelected());
            } else {
                ((LocalStorageContract.Presenter)this.presenter).setDeviceSwitch(DHDevice.AbilitysSwitch.localRecord.name(), !this.normalVideoStorageSwitch.isSwitchSelected());
            }
        }

    }

    @Override
    public void setLocalStorageSwitchChecked(boolean islocalStorageOpen) {
        this.videoStorageSwitch.setSwitchSelected(islocalStorageOpen);
    }

    @Override
    public void setLocalRecordSwitchChecked(boolean enable) {
        this.normalVideoStorageSwitch.setSwitchSelected(enable);
        // The time schedule entry only shows while normal recording is enabled.
        this.timeScheduleItem.setVisibility(enable?View.VISIBLE:View.GONE);
    }

    @Override
    public void setVideoStorageVisible(boolean visible) {
        this.videoStorageLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        if(visible) {
            // The spinner stays up until onSwitchSetResult reports that loading is finished for
            // this switch.
            this.videoStorageSwitch.setLoadingVisible(true);
        }
    }

    @Override
    public void disableSwitches() {
        this.videoStorageSwitch.setSubVisible(false);
        this.videoStorageSwitch.setSwitchEnable(false);
        this.normalVideoStorageSwitch.setSubVisible(false);
        this.normalVideoStorageSwitch.setSwitchEnable(false);
        // Both switches are locked, but the time schedule item is left clickable.
        this.timeScheduleItem.setItemClickable(true);
    }

    @Override
    public void setSwitchLoading(boolean isShow) {
        this.videoStorageSwitch.setLoadingVisible(isShow);
        this.normalVideoStorageSwitch.setLoadingVisible(isShow);
    }

    @Override
    public void setItemNameRes(int resId) {
        // Both switches get the same name resource.
        this.videoStorageSwitch.setNoArrowName(resId);
        this.normalVideoStorageSwitch.setNoArrowName(resId);
    }

    @Override
    public void onSwitchSetResult(String type, boolean isLoading) {
        // The type is matched against the switch enum names ignoring case. For example,
        // "LOCALRECORD" drives the normal record switch. Any other type shows or hides the
        // progress dialog instead.
        if(DHDevice.AbilitysSwitch.localStorageEnable.name().equalsIgnoreCase(type)) {
            this.videoStorageSwitch.setLoadingVisible(isLoading);
            if(!isLoading) {
                // Shows the switch again once loading ends, so it can replace the spinner.
                this.videoStorageSwitch.setSwitchVisible(true);
            }
        } else if(DHDevice.AbilitysSwitch.localRecord.name().equalsIgnoreCase(type)) {
            this.normalVideoStorageSwitch.setLoadingVisible(isLoading);
            if(!isLoading) {
                this.normalVideoStorageSwitch.setSwitchVisible(true);
            }
        } else if(isLoading) {
            this.showProgressDialog();
        } else {
            this.dismissProgressDialog();
        }

    }

    @Override
    public void setStorageVisible(boolean visible) {
        this.normalStorageLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        // Hiding the section also hides the schedule, and showing it brings the schedule back only
        // if normal recording is on.
        this.timeScheduleItem.setVisibility((visible && this.normalVideoStorageSwitch.isSwitchSelected())?View.VISIBLE:View.GONE);
    }

    @Override
    public void setStreamTypeVisible(boolean visible) {
        // DeviceHelper.isStreamTypeEnabled gates this regardless of the presenter's request.
        this.streamTypeItem.setVisibility((DeviceHelper.isStreamTypeEnabled() && visible)?View.VISIBLE:View.GONE);
    }

    @Override
    public void setStreamTypeLoading(boolean loading) {
        this.streamTypeItem.setLoadingVisible(loading);
    }

    @Override
    public void setStreamTypeName(String name) {
       this.streamTypeItem.setName(name);
    }

    @Override
    public void showStreamTypeDialog(int selectedIndex) {
        // No dialog is shown when the presenter has no stream types.
        if(((LocalStorageContract.Presenter)this.presenter).getStreamTypes() != null && !((LocalStorageContract.Presenter)this.presenter).getStreamTypes().isEmpty()) {
            ArrayList<String> showList = new ArrayList();
            for (String streamType: ((LocalStorageContract.Presenter)this.presenter).getStreamTypes()) {
                // Maps "extra1" to the sub stream label and "main" to the main stream label,
                // ignoring case. Other values are skipped, so picker positions match the
                // presenter's list only when every entry is one of these two. For example,
                // ["main", "extra1"] becomes [main label, sub label].
                if (InterfaceConstant.RecordStreamType.extra1.name().equalsIgnoreCase(streamType)) {
                    showList.add(getString(R.string.device_manager_sub_stream));
                } else if (InterfaceConstant.RecordStreamType.main.name().equalsIgnoreCase(streamType)) {
                    showList.add(getString(R.string.device_manager_main_stream));
                }
            }

            // Nothing to pick if no entry was recognised.
            if(showList.isEmpty()) {
                return;
            }
            this.streamTypeDialog = SingleWheelPickerDialog.newInstance(this.getString(R.string.device_manager_stream_type_setting), "", showList, selectedIndex);
            this.streamTypeDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The picked position in showList is passed straight to the presenter as the
                    // stream type index.
                    int selectIndex = LocalStorageFragment.this.streamTypeDialog.getSelectedIndex();
                    ((LocalStorageContract.Presenter)LocalStorageFragment.this.presenter).setStreamType(selectIndex);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Shown with the child fragment manager, so the dialog is tied to this fragment.
            this.streamTypeDialog.show(this.getChildFragmentManager(), "StreamTypeSelectDialog");
        }

    }

    @Override
    public void showExitConfirmDialog() {
        // Only dismisses and forgets the stream type picker; no confirmation dialog is shown.
        if(this.streamTypeDialog != null) {
            this.streamTypeDialog.dismiss();
            this.streamTypeDialog = null;
        }

    }

    @Override
    public void setStreamTypeClickable(boolean clickable) {
        // Called by the presenter to re-enable or block taps on the stream type item.
        this.streamTypeItem.setClickable(clickable);
    }
}
