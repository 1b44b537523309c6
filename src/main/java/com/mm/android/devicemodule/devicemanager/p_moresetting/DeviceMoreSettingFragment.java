/*
 * Builds the "more settings" screen for a whole device. It follows the channel version's flow:
 * newInstance stores the device under "DHDEVICE_INFO", and createPresenter parses the arguments
 * and finishes the activity on failure. initViews builds six rows from the presenter's device
 * through inflateItem: light, sound-light alarm, time zone, time format, log and reboot. Time zone
 * and time format are activity jumps enabled by device-level capability checks. onDestroyView
 * posts a settings-changed event with the device id.
 */
package com.mm.android.devicemodule.devicemanager.p_moresetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.contract.DeviceMoreSettingContract;
import com.mm.android.devicemodule.devicemanager.presenter.DeviceMoreSettingPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.BaseDeviceSettingFragment;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SoundLightAlarmPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.ActivityJumpSetting;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceLightSetting;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceLogPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceRebootPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SettingIntentBuilder;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.TimeFormatActivity;
import com.mm.android.devicemodule.devicemanager.p_timezone.TimeZoneConfigActivity;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;

public class DeviceMoreSettingFragment<T extends DeviceMoreSettingContract.Presenter> extends BaseDeviceSettingFragment<T> implements DeviceMoreSettingContract.View, CommonTitle.TitleClickListener {

    /**
     * The device goes into the arguments bundle so it is kept when the fragment is recreated;
     * parseArguments in createPresenter reads it back.
     */
    public static Fragment newInstance(DHDevice device) {
        DeviceMoreSettingFragment fragment = new DeviceMoreSettingFragment();
        Bundle args = new Bundle();
        args.putSerializable("DHDEVICE_INFO", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_more_setting, container, false);
    }

    @Override
    public void createPresenter() {
        // The presenter is created first, because every row builder in initViews reads its device
        // or device id.
        presenter = (T) new DeviceMoreSettingPresenter(this);
        // On a parse failure, only the host activity is finished, and only if the fragment is
        // still attached.
        if(!presenter.parseArguments(getArguments())){
            if(getActivity()!=null)
            getActivity().finish();
        }
    }

    /**
     * Assigned in initTitle, which also registers this fragment as its click listener.
     */
    protected CommonTitle titleBar;

    @Override
    protected View initTitle(View root) {
        titleBar = (CommonTitle) root.findViewById(R.id.device_setting_title);
        // Back icon on the left, no right-hand icon (0), and the "more setting" title string.
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_more_setting);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    public void onBackClick() {
        if(getActivity()!=null)
        getActivity().finish();
    }

    @Override
    protected void onItemsInflated() {
        // Base-class hook; it only runs the inherited showGuides.
        showGuides();
    }

    @Override
    protected void initViews(View root) {
        initDeviceLightSetting();
        initSoundLightAlarm();
        initTimeZone();
        initTimeFormat();
        initDeviceLog();
        initDeviceReboot();
    }

    public void initDeviceLightSetting() {
        DeviceLightSetting dt = new DeviceLightSetting(this, presenter.getDevice());
        inflateItem(R.id.viewstub_device_light, dt);
    }

    public void initSoundLightAlarm() {
        SoundLightAlarmPresenter bt = new SoundLightAlarmPresenter(this, presenter.getDevice());
        inflateItem(R.id.viewstub_sound_light_alarm, bt);
    }

    public void initTimeZone(){
        // Uses the device-level capability check. A false result only disables the row; it is
        // still inflated.
        boolean able = DeviceCapabilityUtils.isDeviceTimeZoneSupported(presenter.getDevice());
        Bundle data = new Bundle();
        SettingIntentBuilder builder = new SettingIntentBuilder();
        // TimeZoneConfigActivity receives the device id under "device_id" as its only extra.
        data.putString("device_id", presenter.getDeviceId());
        builder.setTitle(getString(R.string.device_manager_time_zone_config))
                .setTargetActivity(TimeZoneConfigActivity.class)
                .setEnable(able)
                .setExtras(data);
        // The local named presenter hides the field for the rest of this method.
        ActivityJumpSetting presenter = new ActivityJumpSetting(this, builder);
        inflateItem(R.id.viewstub_time_zone, presenter);
    }

    public void initTimeFormat(){
        // The device-level time format capability sets whether this jump row is enabled.
        boolean able = DeviceCapabilityUtils.isDeviceTimeFormatSupported(presenter.getDevice());
        Bundle data = new Bundle();
        SettingIntentBuilder builder = new SettingIntentBuilder();
        data.putString("device_id", presenter.getDeviceId());
        builder.setTitle(getString(R.string.device_manager_time_format))
                .setTargetActivity(TimeFormatActivity.class)
                .setExtras(data)
                .setEnable(able);
        // Typed as BasePresenter so prepare() can run before inflation. This is the only row in
        // this class that is prepared here.
        BasePresenter presenter = new ActivityJumpSetting(this, builder);
        presenter.prepare();
        inflateItem(R.id.viewstub_time_format, presenter);
    }

    public void initDeviceLog() {
        DeviceLogPresenter bt = new DeviceLogPresenter(this, presenter.getDevice());
        inflateItem(R.id.viewstub_device_log, bt);
    }

    public void initDeviceReboot() {
        DeviceRebootPresenter bt = new DeviceRebootPresenter(this, presenter.getDevice());
        inflateItem(R.id.viewstub_device_reboot, bt);
    }

    @Override
    public void onTitleClick(int index) {
        // The left button finishes the host activity if attached; any other index does nothing.
        switch (index) {
            // back button
            case CommonTitle.ID_LEFT:

                if (getActivity() != null) {
                    getActivity().finish();
                }

                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; results from the opened pages are not handled.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sent on every view teardown, whether or not anything changed, with the device id under
        // "device_id".
        DeviceShareEvent event = new DeviceShareEvent(DeviceShareEvent.DEVICE_SETTING_CHANGED);
        Bundle b = new Bundle();
        b.putString("device_id", presenter.getDeviceId());
        event.setBundle(b);
        EventBus.getDefault().post(event);
    }
}
