/*
 * Builds the "more settings" screen for one channel. newInstance stores the channel in the
 * arguments under "DHCHANNEL_INFO", and createPresenter passes those arguments to the presenter,
 * closing the host activity if parsing fails. initViews then creates one setting handler per row
 * and gives each, with a view stub id, to the inherited inflateItem. Most rows get the channel;
 * the voice interaction and sound-light alarm rows get the channel's device. Time zone and time
 * format rows are generic activity jumps enabled by capability checks. When the view is destroyed,
 * a settings-changed event carrying the device id is posted on the default EventBus.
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
import com.mm.android.devicemodule.devicemanager.contract.ChannelMoreSettingContract;
import com.mm.android.devicemodule.devicemanager.presenter.ChannelMoreSettingPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.BaseDeviceSettingFragment;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SoundLightAlarmPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SurfaceFlipPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.VoiceInteractionSetting;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.ActivityJumpSetting;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.InfraredLightSetting;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceLightSetting;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceLogPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceRebootPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SettingIntentBuilder;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.PlaySoundSetting;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.TimeFormatActivity;
import com.mm.android.devicemodule.devicemanager.p_timezone.TimeZoneConfigActivity;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;

public class ChannelMoreSettingFragment<T extends ChannelMoreSettingContract.Presenter > extends BaseDeviceSettingFragment<T> implements ChannelMoreSettingContract.View, CommonTitle.TitleClickListener {

    /**
     * The channel goes into the arguments bundle rather than a field, so it is kept when the
     * framework recreates the fragment. createPresenter reads it back through parseArguments.
     */
    public static Fragment newInstance(DHChannel channel){
        ChannelMoreSettingFragment fragment = new ChannelMoreSettingFragment();
        Bundle args = new Bundle();
        args.putSerializable("DHCHANNEL_INFO", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_more_setting, container, false);
    }

    /**
     * Assigned in initTitle; clicks on it are routed back to this fragment through onTitleClick.
     */
    protected CommonTitle titleBar;

    @Override
    protected View initTitle(View root) {
        titleBar = (CommonTitle) root.findViewById(R.id.device_setting_title);
        // Uses the back icon on the left, 0 for the right-hand icon, and the "more setting" string
        // as the title.
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_more_setting);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    /**
     * getActivity() is null once the fragment is detached, so the finish call is guarded.
     */
    @Override
    public void onBackClick() {
        if(getActivity()!=null)
            getActivity().finish();
    }

    /**
     * Base-class hook; here it only runs the inherited showGuides.
     */
    @Override
    protected void onItemsInflated() {
        showGuides();
    }

    /**
     * Each init method reads presenter.getChannel() or getDeviceId(), so the presenter must
     * already be set by createPresenter. The call order fixes the order in which rows are built.
     */
    @Override
    protected void initViews(View root) {
        initInfraredLightSetting();
        initDeviceLightSetting();
        initVoiceInteraction();
        initPlaySound();
        initSoundLightAlarm();
        initSurfaceFlip();
        initTimeZone();
        initTimeFormat();
        initDeviceLog();
        initDeviceReboot();
    }

    public void initInfraredLightSetting() {
        InfraredLightSetting bt = new InfraredLightSetting(this, presenter.getChannel());
        inflateItem(R.id.viewstub_device_infrared_light, bt);
    }

    public void initDeviceLightSetting() {
        DeviceLightSetting dt = new DeviceLightSetting(this, presenter.getChannel());
        inflateItem(R.id.viewstub_device_light, dt);
    }

    public void initVoiceInteraction() {
        // This handler is given the channel's parent device rather than the channel.
        VoiceInteractionSetting bt = new VoiceInteractionSetting(this, presenter.getChannel().getDhDevice());
        inflateItem(R.id.viewstub_voice_interaction, bt);
    }

    public void initPlaySound() {
        PlaySoundSetting dt = new PlaySoundSetting(this, presenter.getChannel());
        inflateItem(R.id.viewstub_play_sound, dt);
    }

    public void initSoundLightAlarm() {
        // Like the voice interaction row, this row works on the parent device.
        SoundLightAlarmPresenter bt = new SoundLightAlarmPresenter(this, presenter.getChannel().getDhDevice());
        inflateItem(R.id.viewstub_sound_light_alarm, bt);
    }

    public void initDeviceLog() {
        DeviceLogPresenter bt = new DeviceLogPresenter(this, presenter.getChannel());
        inflateItem(R.id.viewstub_device_log, bt);
    }

    public void initDeviceReboot() {
        DeviceRebootPresenter bt = new DeviceRebootPresenter(this, presenter.getChannel());
        inflateItem(R.id.viewstub_device_reboot, bt);
    }

    public void initSurfaceFlip() {
        SurfaceFlipPresenter bt = new SurfaceFlipPresenter(this, presenter.getChannel());
        inflateItem(R.id.viewstub_surface_flip, bt);
    }

    public void initTimeZone(){
        // The capability result only sets the row's enabled flag; the row is inflated either way.
        boolean able = DeviceCapabilityUtils.isChannelTimeZoneSupported(presenter.getChannel());
        Bundle data = new Bundle();
        SettingIntentBuilder builder = new SettingIntentBuilder();
        // The device id under "device_id" is the only extra handed to TimeZoneConfigActivity.
        data.putString("device_id", presenter.getDeviceId());
        builder.setTitle(getString(R.string.device_manager_time_zone_config))
                .setTargetActivity(TimeZoneConfigActivity.class)
                .setExtras(data)
                .setEnable(able);
        // This local named presenter hides the field for the rest of the method, so any later
        // presenter call here would reach the row handler, not the screen presenter.
        ActivityJumpSetting presenter = new ActivityJumpSetting(this, builder);
        inflateItem(R.id.viewstub_time_zone, presenter);
    }

    public void initTimeFormat(){
        // The same pattern as initTimeZone, but checked against the channel's time format
        // capability.
        boolean able = DeviceCapabilityUtils.isChannelTimeFormatSupported(presenter.getChannel());
        Bundle data = new Bundle();
        SettingIntentBuilder builder = new SettingIntentBuilder();
        data.putString("device_id", presenter.getDeviceId());
        builder.setTitle(getString(R.string.device_manager_time_format))
                .setTargetActivity(TimeFormatActivity.class)
                .setExtras(data)
                .setEnable(able);
        // The local again hides the presenter field; it is typed as BasePresenter so prepare() can
        // be called.
        BasePresenter presenter = new ActivityJumpSetting(this, builder);
        // Unlike the other rows in this class, prepare() is called before the handler goes to
        // inflateItem.
        presenter.prepare();
        inflateItem(R.id.viewstub_time_format, presenter);
    }

    @Override
    public void createPresenter() {
        presenter = (T) new ChannelMoreSettingPresenter(this);
        // When parseArguments returns false, the host activity is finished; nothing else in this
        // method stops the fragment's own setup.
        if(!presenter.parseArguments(getArguments())){
            if(getActivity()!=null)
                getActivity().finish();
        }
    }
    @Override
    public void onTitleClick(int index) {
        // Only the left (back) button acts, with the same guarded finish as onBackClick. Every
        // other index is ignored.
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
        // Only delegates to the base class; results from the opened settings pages are not handled
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posted every time the view is torn down, whether or not a setting changed. Listeners
        // receive the device id under "device_id".
        DeviceShareEvent event = new DeviceShareEvent(DeviceShareEvent.DEVICE_SETTING_CHANGED);
        Bundle b = new Bundle();
        b.putString("device_id", presenter.getDeviceId());
        event.setBundle(b);
        EventBus.getDefault().post(event);
    }
}
