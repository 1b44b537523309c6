/*
 * Displays and edits a device's local recording settings: a video storage switch, a normal record
 * storage switch, a time-schedule row and a stream-type picker. The fragment is a passive view.
 * initData hands the host activity's intent to LocalStoragePresenter, and the presenter then calls
 * the setter methods here to show, hide, check or mark items as loading. User input goes the other
 * way: switch taps become setAbilitySwitch or setChannelAbilitySwitch calls, and the schedule and
 * stream-type rows call presenter navigation methods. initViews must run before any presenter
 * callback, because every setter dereferences the views it binds.
 */
package com.mm.android.devicemodule.devicemanager.p_localstorage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment;
import com.mm.android.devicemodule.devicemanager.contract.LocalStorageContract;
import com.mm.android.devicemodule.devicemanager.contract.LocalStorageContract.Presenter;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.devicemodule.devicemanager.presenter.LocalStoragePresenter;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.dialog.SingleWheelPickerDialog;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;

public class LocalStorageSettingFragment<T extends LocalStorageContract.Presenter> extends BaseDeviceFragment<T> implements View.OnClickListener, LocalStorageContract.View, CommonItem.OnSwitchClickListener, CommonTitle.TitleClickListener {
    protected CommonTitle titleBar;
    /**
     * The dialog is held so that dismissStreamTypeDialog can close it and the confirm listener can
     * read the chosen index. It is null while no picker is showing.
     */
    protected SingleWheelPickerDialog streamTypeDialog;
    protected LinearLayout normalStorageLayout;
    protected LinearLayout videoStorageLayout;
    protected CommonItem videoStorageSwitch;
    protected CommonItem normalRecordStorageSwitch;
    protected CommonItem timeScheduleItem;
    protected CommonItem streamTypeItem;

    @Override
    public void setLoadingState(boolean isLoading) {
        this.videoStorageSwitch.setLoadingVisible(isLoading);
        this.normalRecordStorageSwitch.setLoadingVisible(isLoading);
    }

    @Override
    public void setNoArrowName(int id) {
        this.videoStorageSwitch.setNoArrowName(id);
        this.normalRecordStorageSwitch.setNoArrowName(id);
    }

    @Override
    public void setVideoStorageVisible(boolean isVideoStorageVisible) {
        // Visibility starts as GONE and becomes VISIBLE only when the section is shown. A shown
        // section also puts its switch into the loading state until updateAbilitySwitch or
        // setLoadingState changes it.
        int visibility = View.GONE;
        if (isVideoStorageVisible) {
            visibility = View.VISIBLE;
        }
        this.videoStorageLayout.setVisibility(visibility);
        if (isVideoStorageVisible) {
            this.videoStorageSwitch.setLoadingVisible(true);
        }
    }

    @Override
    public void setVideoStorageSwitchChecked(boolean isChecked) {
        this.videoStorageSwitch.setSwitchSelected(isChecked);
    }

    @Override
    public void setNormalStorageVisible(boolean isNormalStorageVisible) {
        boolean hidden = false;
        this.normalStorageLayout.setVisibility(isNormalStorageVisible ? View.VISIBLE : View.GONE);
        // The schedule row is hidden whenever the section is hidden or the record switch is
        // unselected. For example, a visible section with the switch off still gives GONE for the
        // row. The switch state is read at this moment, and setRecordSwitchChecked recomputes the
        // row on its own if it runs later.
        if (!isNormalStorageVisible || !this.normalRecordStorageSwitch.isSwitchSelected()) {
            hidden = true;
        }
        this.timeScheduleItem.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setRecordSwitchChecked(boolean isChecked) {
        // 0 and 8 are the values of View.VISIBLE and View.GONE, so unchecking the record switch
        // hides the schedule row and checking it shows the row, matching setNormalStorageVisible.
        int visibility = 0;
        this.normalRecordStorageSwitch.setSwitchSelected(isChecked);
        if (!isChecked) {
            visibility = 8;
        }
        this.timeScheduleItem.setVisibility(visibility);
    }

    @Override
    public void setStreamTypeVisible(boolean visible) {
        // The row is shown only when the global capability check allows stream-type setting and
        // the caller passes true. If either is false, the row stays GONE.
        this.streamTypeItem.setVisibility(DeviceCapabilityUtils.isStreamTypeSettingEnabled() && visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setStreamTypeLoading(boolean isLoading) {
        this.streamTypeItem.setLoadingVisible(isLoading);
    }

    @Override
    public void setStreamTypeClickable(boolean isClickable) {
        this.streamTypeItem.setClickable(isClickable);
    }

    @Override
    public void resetStorageItems() {
        // Both storage switches become non-interactive with their subtitles hidden, while the
        // schedule row is left clickable.
        this.videoStorageSwitch.setSubVisible(false);
        this.videoStorageSwitch.setSwitchEnable(false);
        this.normalRecordStorageSwitch.setSubVisible(false);
        this.normalRecordStorageSwitch.setSwitchEnable(false);
        this.timeScheduleItem.setItemClickable(true);
    }

    @Override
    public void updateAbilitySwitch(String ability, boolean isLoading) {
        // Ability names are matched to the enum names without regard to case. localStorageEnable
        // drives the video switch and localRecord drives the normal record switch; when loading
        // ends, the switch widget is revealed. Any other ability name falls back to the
        // full-screen progress dialog.
        if (DHDevice.AbilitysSwitch.localStorageEnable.name().equalsIgnoreCase(ability)) {
            this.videoStorageSwitch.setLoadingVisible(isLoading);
            if (!isLoading) {
                this.videoStorageSwitch.setSwitchVisible(true);
            }
        } else if (DHDevice.AbilitysSwitch.localRecord.name().equalsIgnoreCase(ability)) {
            this.normalRecordStorageSwitch.setLoadingVisible(isLoading);
            if (!isLoading) {
                this.normalRecordStorageSwitch.setSwitchVisible(true);
            }
        } else if (isLoading) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onCommonSwitchClick(View v) {
        // The requested value is the opposite of what the switch shows now: a selected switch
        // sends enable=false and an unselected one sends true. The switch is not flipped here. The
        // displayed state changes only when a setter such as setVideoStorageSwitchChecked is
        // called.
        boolean enable = true;
        if (v == this.videoStorageSwitch) {
            Presenter presenter = (Presenter) this.presenter;
            String name = DHDevice.AbilitysSwitch.localStorageEnable.name();
            if (this.videoStorageSwitch.isSwitchSelected()) {
                enable = false;
            }
            presenter.setAbilitySwitch(name, enable);
        } else if (v == this.normalRecordStorageSwitch) {
            // Multi-channel devices with per-channel local storage switch the channel instead of the device
            if (((Presenter) this.presenter).getChannel() == null || !((Presenter) this.presenter).getChannel().hasAbilityInDevice("ChnLocalStorage") || ((Presenter) this.presenter).getChannel().getDhDevice() == null || ((Presenter) this.presenter).getChannel().getDhDevice().getChannelNum() <= 1) {
                Presenter presenter = (Presenter) this.presenter;
                String name = DHDevice.AbilitysSwitch.localRecord.name();
                if (this.normalRecordStorageSwitch.isSwitchSelected()) {
                    enable = false;
                }
                presenter.setAbilitySwitch(name, enable);
            } else {
                Presenter presenter = (Presenter) this.presenter;
                String name = DHDevice.AbilitysSwitch.localRecord.name();
                if (this.normalRecordStorageSwitch.isSwitchSelected()) {
                    enable = false;
                }
                presenter.setChannelAbilitySwitch(name, enable);
            }
        }
    }

    @Override
    protected void initViews(View rootView) {
        // Binds every view that the presenter callbacks use. The stream-type row starts with its
        // subtitle shown, in the loading state and unclickable, until setStreamTypeLoading and
        // setStreamTypeClickable change it.
        this.normalStorageLayout = (LinearLayout) rootView.findViewById(R.id.normal_video_storage_switch_ll);
        this.videoStorageLayout = (LinearLayout) rootView.findViewById(R.id.video_storage_switch_ll);
        this.videoStorageSwitch = (CommonItem) rootView.findViewById(R.id.video_storage_switch);
        this.videoStorageSwitch.setTitle(R.string.device_manager_video_store);
        this.videoStorageSwitch.setSubVisible(false);
        this.normalRecordStorageSwitch = (CommonItem) rootView.findViewById(R.id.normal_video_storage_switch);
        this.normalRecordStorageSwitch.setTitle(R.string.device_manager_normal_record_storage);
        this.normalRecordStorageSwitch.setSubVisible(false);
        this.timeScheduleItem = (CommonItem) rootView.findViewById(R.id.time_schedule_setup);
        this.timeScheduleItem.setTitle(R.string.device_manager_time_schedule_setup);
        this.streamTypeItem = (CommonItem) rootView.findViewById(R.id.stream_type_config_item);
        this.streamTypeItem.setTitle(R.string.device_manager_stream_type_setting);
        this.streamTypeItem.setSubVisible(true);
        this.streamTypeItem.setLoadingVisible(true);
        this.streamTypeItem.setOnClickListener(this);
        this.streamTypeItem.setClickable(false);
        this.timeScheduleItem.setOnClickListener(this);
        this.videoStorageSwitch.setOnSwitchClickListener(this);
        this.normalRecordStorageSwitch.setOnSwitchClickListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_storage, container, false);
    }

    @Override
    protected View initTitle(View rootView) {
        this.titleBar = (CommonTitle) rootView.findViewById(R.id.title);
        this.titleBar.initView(R.drawable.mobile_common_nav_icon_back, 0, R.string.device_manager_local_video_plan);
        this.titleBar.setOnTitleClickListener(this);
        return this.titleBar;
    }

    @Override
    public void createPresenter() {
        // this.presenter is then set to a LocalStoragePresenter bound to this view. Every cast to
        // Presenter in this class relies on that assignment.
        super.createPresenter();
        this.presenter = (T) new LocalStoragePresenter<>(this);
    }

    @Override
    protected void initData() {
        ((Presenter) this.presenter).dispatchIntentData(getActivity().getIntent());
    }

    @Override
    public void setStreamTypeName(String name) {
        this.streamTypeItem.setName(name);
    }

    @Override
    public void showStreamTypeDialog(int selectedType) {
        // Labels are built from the presenter's stream types: extra1 maps to the sub-stream text,
        // main maps to the main-stream text, and other types are skipped. selectedType is the
        // wheel's starting index into this filtered list, and the confirm listener sends back the
        // chosen index rather than the type string. For example, types [main, extra1] give [main
        // label, sub label], and picking the second sends 1. If no type is recognised, no dialog
        // appears.
        if (((Presenter) this.presenter).getStreamTypes() != null && !((Presenter) this.presenter).getStreamTypes().isEmpty()) {
            ArrayList<String> list = new ArrayList<>();
            for (String type : ((Presenter) this.presenter).getStreamTypes()) {
                if (InterfaceConstant.RecordStreamType.extra1.name().equalsIgnoreCase(type)) {
                    list.add(getString(R.string.device_manager_sub_stream));
                } else if (InterfaceConstant.RecordStreamType.main.name().equalsIgnoreCase(type)) {
                    list.add(getString(R.string.device_manager_main_stream));
                }
            }
            if (!list.isEmpty()) {
                this.streamTypeDialog = SingleWheelPickerDialog.newInstance(getString(R.string.device_manager_stream_type_setting), "", list, selectedType);
                this.streamTypeDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Presenter) LocalStorageSettingFragment.this.presenter).setStreamType(LocalStorageSettingFragment.this.streamTypeDialog.getSelectedIndex());
                    }
                });
                this.streamTypeDialog.show(getChildFragmentManager(), "StreamTypeSelectDialog");
            }
        }
    }

    @Override
    public void dismissStreamTypeDialog() {
        // The reference is cleared after dismissing, so a second call does nothing.
        if (this.streamTypeDialog != null) {
            this.streamTypeDialog.dismiss();
            this.streamTypeDialog = null;
        }
    }

    @Override
    public void onTitleClick(int position) {
        // Only the left back button is handled, and it closes the whole host activity rather than
        // just this fragment.
        if (position == CommonTitle.ID_LEFT) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both rows get this listener in initViews. Taps on the storage switches arrive through
        // onCommonSwitchClick instead.
        if (v == this.timeScheduleItem) {
            ((Presenter) this.presenter).goToTimeSchedule();
        } else if (v == this.streamTypeItem) {
            ((Presenter) this.presenter).onStreamTypeClick();
        }
    }
}
