/*
 * Builds the settings screen for one device channel. createPresenter makes a
 * ChannelSettingPresenter from the fragment arguments and closes the host activity when parsing
 * fails. initCustomViews then looks up the channel's device in the device cache and runs a fixed
 * sequence of setup methods. Each setup decides from channel abilities, device state checks, lite
 * mode and app type whether its row is enabled and clickable, packs a Bundle for the target
 * screen, and hands an item to inflateChild with its view stub id. The transfer and delete buttons
 * open bottom menus that route to the presenter or the device manager service. A camera-close
 * broadcast updates the camera cover row, and every resume after the first asks the presenter to
 * refresh.
 */
package com.mm.android.devicemodule.devicemanager.p_setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.ApStatusBinding;
import com.mm.android.devicemodule.databinding.DeviceInfoBinding;
import com.mm.android.devicemodule.devicemanager.contract.ChannelSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.presenter.ChannelSettingPresenter;
import com.mm.android.devicemodule.devicemanager.p_alarmsound.AbAlarmSoundActivity;
import com.mm.android.devicemodule.devicemanager.p_alarmsound.AlarmSoundActivity;
import com.mm.android.devicemodule.devicemanager.p_alarmsound.CustomRingConfigActivity;
import com.mm.android.devicemodule.devicemanager.p_defencesettings.DefenceSettingActivity;
import com.mm.android.devicemodule.devicemanager.p_doorbell.RelateChimeActivity;
import com.mm.android.devicemodule.devicemanager.p_doorlock.CallRecordActivity;
import com.mm.android.devicemodule.devicemanager.p_doorlock.KeyListActivity;
import com.mm.android.devicemodule.devicemanager.p_doorlock.LockAdvancedSettingActivity;
import com.mm.android.devicemodule.devicemanager.p_doorlock.SnapKeyListActivity;
import com.mm.android.devicemodule.devicemanager.p_doorlock.UnlockRecordActivity;
import com.mm.android.devicemodule.devicemanager.p_localstorage.LocalStorageActivity;
import com.mm.android.devicemodule.devicemanager.p_nightvision.NightVisionSettingActivity;
import com.mm.android.devicemodule.devicemanager.p_notifications.NotificationsSettingActivity;
import com.mm.android.devicemodule.devicemanager.p_ringtone.RingtoneActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.item.AiDetectionItem;
import com.mm.android.devicemodule.devicemanager.p_setting.item.ApStatusInfoViewModel;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.AudioEncodePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.item.CameraCoverItem;
import com.mm.android.devicemodule.devicemanager.p_setting.item.CloudStorageItem;
import com.mm.android.devicemodule.devicemanager.p_setting.item.DeviceInfoViewModel;
import com.mm.android.devicemodule.devicemanager.p_setting.item.DevicePreviewItem;
import com.mm.android.devicemodule.devicemanager.p_setting.item.DeviceSettingItem;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceSharePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.item.ElectricItemPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.item.LocalStorageItem;
import com.mm.android.devicemodule.devicemanager.p_setting.item.MoreSettingItem;
import com.mm.android.devicemodule.devicemanager.p_setting.item.NetworkConfigItem;
import com.mm.android.devicemodule.devicemanager.p_setting.item.SettingItem;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.VideoEncryptionPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.item.VoiceInteractionItem;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.CommonSubPageActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.SirenConfigActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.VolumeConfigActivity;
import com.mm.android.devicemodule.devicemanager.p_smartcruise.SmartCruiseActivity;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.dialog.BottomMenuDialog;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonMenu4Lc;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter only narrows the presenter field inherited from BaseSettingFragment.
 * createPresenter always builds a ChannelSettingPresenter and stores it through an unchecked cast
 * to T, so every method here reads channel and device data through that one presenter.
 */
public class ChannelSettingFragment<T extends ChannelSettingContract.IPresenter> extends BaseSettingFragment<T>
        implements ChannelSettingContract.IView {
    /**
     * True until the first onResume. The first resume follows the initial build of all rows, so it
     * skips refreshData. Later resumes, such as coming back from a sub-page opened by a row, clear
     * nothing but trigger a refresh.
     */
    private boolean firstResume = true;

    @Override
    public void createPresenter() {
        // Every setup method, button handler and menu callback below reads the channel, device id
        // and service flags from this presenter. It must therefore exist before any view setup
        // runs.
        presenter = (T) new ChannelSettingPresenter<>(this);
        // A false result means the arguments could not supply a usable channel, so the whole
        // screen is abandoned. The getActivity null check covers a fragment that is no longer
        // attached, where finishing is impossible and the call is skipped.
        if (!presenter.parseArguments(getArguments())) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void initCustomViews() {
        // The rows are built only while the fragment is alive and a channel exists. The cached
        // device must also be found. Several setups below dereference the cached device directly
        // without their own null check, so they depend on this lookup having succeeded. Each setup
        // fills only its own view stub, so the order here sets the order of work but not the
        // results.
        if (isFragmentAlive() && presenter.getChannel() != null) {
            DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
            if (device == null) {
                return;
            }
            setupDeviceInfo();
            setupApStatusInfo();
            setupDevicePreview();
            setupGatewaySettingMode();
            setupNotification();
            setupDefenceSetting();
            setupAlarmSound();
            setupAbAlarmSound();
            setupLocalAlarm();
            setupHoveringAlarm();
            setupHumanCarDetection();
            setupSmartLocate();
            setupSmartCruise();
            setupAiDetection();
            setupCloudStorage();
            setupLocalStorage();
            setupLocalVideoPlan();
            setupElectric();
            setupSearchLight();
            setupWhiteLight();
            setupSirenSetting();
            setupKeysManage();
            setupUnlockRecord();
            setupCallRecord();
            setupSnapKey();
            setupLockAdvancedSetting();
            setupVolumeSetting();
            setupRelateChime();
            setupRingSound();
            setupCameraCover();
            setupNightVisionSetting();
            setupAudioEncode();
            setupVoiceInteraction();
            setupVoiceReply();
            setupVideoEncryption();
            setupDeviceShare();
            setupNetworkConfig();
            setupMoreSetting();
        }
    }

    /**
     * The row is enabled only when the channel's device has the AiHuman or AiCar ability and the
     * app type is not 1 or the device is not low power. Example: app type 1, AiHuman present,
     * low-power device gives disabled. App type 0 with AiCar gives enabled. Clickability is
     * decided separately by whether the channel is disabled.
     */
    private void setupHumanCarDetection() {
        DHChannel channel = presenter.getChannel();
        // Defaults to false, so a null channel yields a disabled row instead of failing later in
        // the enable check.
        boolean isAiEnabled = false;
        if (channel != null) {
            DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
            isAiEnabled = (presenter.getChannel().hasAbilityInDevice("AiHuman") || presenter.getChannel().hasAbilityInDevice("AiCar"))
                && (UnifiedApi.getAppProvider().getAppType() != 1 || !DeviceStateChecker.isLowPowerDevice(device));
        }
        AlarmItemBuilder builder = new AlarmItemBuilder();
        Bundle bundle = new Bundle();
        // The sub-page type string selects which page CommonSubPageActivity shows. Both the device
        // id and the serialized channel go along so the sub-page has its own copy of the channel
        // data.
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", "SUB_PAGE_AI_HUMAN_CAR");
        bundle.putString("device_id", presenter.getDeviceId());
        bundle.putSerializable("DHCHANNEL_INFO", presenter.getChannel());
        builder.setTitle(getString(R.string.device_setting_ai_detection)).setTargetClass(CommonSubPageActivity.class)
                .setBundle(bundle).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setEnable(isAiEnabled);

        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_device_human_car, item);
    }

    /**
     * The divider view doubles as the transfer button. It is hidden with GONE, freeing its layout
     * space, when any one of five conditions holds: the channel is shared, the channel is
     * disabled, the device is limited, the device is alarm-restricted, or the app is in lite mode.
     * Otherwise it is shown.
     */
    @Override
    protected void setupTransferButton(View divider) {
        // With no channel the method returns before touching visibility or attaching a listener,
        // so the view keeps its layout defaults and does nothing on click.
        if (presenter.getChannel() == null) { return; }
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        if (presenter.getChannel().isShared()
            || DeviceHelper.isChannelDisabled(presenter.getChannel())
            || DeviceStateChecker.isLimitedDevice(device)
            || DeviceStateChecker.isAlarmRestricted(device)
            || DeviceHelper.isLiteMode()) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        // The listener is attached in both branches. A GONE view receives no clicks, so the
        // transfer menu can only open when the button is visible.
        divider.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showTransferMenu();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * There are three outcomes. A shared, unauthorized channel gets the remove label and is shown,
     * except in lite mode on a limited device, where it is hidden. An authorized channel, a device
     * whose parent is authorized, or an owned limited device without a parent gets a hidden
     * button. Any other case leaves visibility as laid out. INVISIBLE keeps the button's space,
     * unlike the GONE used for transfer.
     */
    @Override
    protected void setupDeleteButton(View deleteButton) {
        // Without a channel no label, visibility change or listener is applied.
        if (presenter.getChannel() == null) { return; }
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        if (presenter.getChannel().isShared()
            && !presenter.getChannel().isAuthed()) {
            // Example: a shared, unauthorized channel whose device is limited, in lite mode, makes
            // the button invisible. The same channel outside lite mode shows "remove".
            if (DeviceHelper.isLiteMode() && DeviceStateChecker.isLimitedDevice(device)) {
                deleteButton.setVisibility(View.INVISIBLE);
            } else {
                ((TextView) deleteButton).setText(R.string.device_manager_remove);
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else if (presenter.getChannel().isAuthed()
                || ((DeviceStateChecker.hasParentDevice(device) && DeviceStateChecker.isParentAuthorized(device))
                || (!presenter.getChannel().isShared() && DeviceStateChecker.isLimitedDevice(device) && !DeviceStateChecker.hasParentDevice(device)))) {
            deleteButton.setVisibility(View.INVISIBLE);
        }
        // The click handler is attached even when the button was made invisible. Invisible views
        // do not receive clicks, so it only matters for the visible cases.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View view) {
                // The statistics event is recorded before branching, so it counts both the
                // shared-remove path and the owned-delete path.
                UnifiedApi.getStatistics().onEvent("E16_device_deviceDetail_deleteDevice",
                        "E16_device_deviceDetail_deleteDevice");
                // Shared channels cannot be deleted from the account. They only get the remove
                // menu, which ends in presenter.removeSharedDevice.
                if (presenter.getChannel().isShared()) {
                    showRemoveMenu();
                } else {
                    // The device is looked up again at click time, so the dialog sees the cache as
                    // it is at that moment. The storage and extra service flags let the dialog
                    // warn about services tied to the device. The callback forwards the uiThread
                    // flag unchanged to presenter.deleteDevice.
                    DeviceHelper.showDeleteDeviceDialog(UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId()),
                        presenter.hasStorageService(), presenter.hasExtraService(), false, new DeviceHelper.OnDeleteListener() {
                        @Override
                        public void onDelete(boolean uiThread) {
                            presenter.deleteDevice(uiThread);
                        }
                    }, ChannelSettingFragment.this.getActivity());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Returns string resource ids in display order for the shortcut area. Example: an owned
     * channel whose device has CloudStorage with OEM cloud storage enabled, no TimingGraphics, and
     * is not limited yields cloud storage, all recordings, device share, property. A shared
     * channel on a limited device yields only all recordings.
     */
    @Override
    protected List<Integer> getShortcutIds() {
        List<Integer> shortcutIds = new ArrayList<>();
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getDeviceId());
        // Cloud storage needs three things together: the device ability, the OEM switch, and an
        // owned channel. The AI detection shortcut below follows the same pattern with
        // TimingGraphics and the OEM AI switch.
        if (presenter.getChannel().hasAbilityInDevice("CloudStorage") && OemConfig.getInstance().isCloudStorageEnabled() && !presenter.getChannel().isShared()) {
            shortcutIds.add(R.string.device_setting_cloud_storage);
        }
        if (presenter.getChannel().hasAbilityInDevice("TimingGraphics") && OemConfig.getInstance().isAiDetectionSupported() && !presenter.getChannel().isShared()) {
            shortcutIds.add(R.string.device_setting_ai_detection);
        }

        // Added unconditionally, so the returned list is never empty.
        shortcutIds.add(R.string.all_recordings);
        // Limited devices get neither the share entry nor the property entry. For other devices
        // the share label depends on whether the channel was shared to this user or is owned.
        if (!DeviceStateChecker.isLimitedDevice(device)) { shortcutIds.add(presenter.getChannel().isShared() ? R.string.shared_device : R.string.mobile_common_device_share); }

        if (!DeviceStateChecker.isLimitedDevice(device)) { shortcutIds.add(R.string.mobile_common_property); }

        return shortcutIds;
    }

    /**
     * Enabled when the channel's device has the NVM or LEDS ability. The shared flag is passed to
     * the builder separately from enable, so a shared channel can still show an enabled row.
     */
    public void setupNightVisionSetting() {
        boolean isEnabled = presenter.getChannel().hasAbilityInDevice("NVM")
                ||  presenter.getChannel().hasAbilityInDevice("LEDS");
        boolean shared = presenter.getChannel().isShared();
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        bundle.putString("channel_id", presenter.getChannel().getChannelId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_night_setting)).setTargetClass(NightVisionSettingActivity.class).setBundle(bundle).setEnable(isEnabled)
                .setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setIcon(R.drawable.dsetting_icon_ds_nightvision).setShared(shared);
        SettingItem item = new SettingItem<>(ChannelSettingFragment.this, builder);
        inflateChild(R.id.viewstub_night_vision_setting, item);
    }

    /**
     * The preview item receives only the channel and decides its own content.
     */
    public void setupDevicePreview(){
        DevicePreviewItem nimItem = new DevicePreviewItem<>(ChannelSettingFragment.this, presenter.getChannel());
        inflateChild(R.id.viewstub_device_preview, nimItem);
    }

    /**
     * Binds the included device info layout to a view model built from the activity and channel.
     * The binding is set only when DataBindingUtil.bind returns non-null, so a missing binding
     * leaves the layout unbound instead of failing.
     */
    public void setupDeviceInfo() {
        DeviceInfoViewModel deviceInfoViewModel = new DeviceInfoViewModel(getActivity(), presenter.getChannel());
        DeviceInfoBinding binding = DataBindingUtil.bind(rootView.findViewById(R.id.include_device_info));
        if (binding != null) {
            binding.setViewModel(deviceInfoViewModel);
        }
    }

    /**
     * Same pattern as the device info block, applied to the included AP status layout with its own
     * view model.
     */
    public void setupApStatusInfo() {
        ApStatusInfoViewModel apStatusInfoViewModel = new ApStatusInfoViewModel(getActivity(), presenter.getChannel());
        ApStatusBinding binding = DataBindingUtil.bind(rootView.findViewById(R.id.include_device_status_info));
        if (binding != null) {
            binding.setViewModel(apStatusInfoViewModel);
        }
    }



    /**
     * Whether alarm sound is supported is decided entirely by DeviceHelper from the channel.
     * Clickability still depends on the channel not being disabled.
     */
    public void setupAlarmSound(){
        boolean isEnable = DeviceHelper.isAlarmSoundSupported(presenter.getChannel());
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        bundle.putString("channel_id", presenter.getChannel().getChannelId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.alert_tone)).setTargetClass(AlarmSoundActivity.class).setEnable(isEnable).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle)
                .setHint(getString(R.string.alert_tone_hint)).setIcon(R.drawable.dsetting_icon_alarm_alert);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_alarm_sound, item);
    }

    /**
     * The row is disabled if the channel lacks the seniorConfigure function, or if the device is a
     * door lock, an intercom device, or alarm-restricted. Otherwise it starts enabled. The ternary
     * yields the negation of that OR.
     */
    public void setupDefenceSetting(){
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        boolean isEnable = (!DeviceStateChecker.channelHasFunction(presenter.getChannel(), DHDevice.Function.seniorConfigure.name())
               || DeviceHelper.isDoorLock(device)
                || DeviceStateChecker.isIntercomDevice(device)
                || DeviceStateChecker.isAlarmRestricted(device)) ? false : true;
        // Only for a known device that is not non-PaaS must DeviceHelper also report defence
        // settings as available. Example: a PaaS camera with seniorConfigure where
        // isDefenceSettingAvailable returns false ends disabled. A non-PaaS device or a null
        // device keeps the first result.
        if (device != null && !device.isNonPaasDevice()) {
            isEnable = isEnable ? DeviceHelper.isDefenceSettingAvailable(presenter.getChannel()) : false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        bundle.putString("channel_id", presenter.getChannel().getChannelId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.detection)).setTargetClass(DefenceSettingActivity.class).setEnable(isEnable).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle)
                .setHint(getString(R.string.detection_hint)).setIcon(R.drawable.dsetting_icon_alarm_arm);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_defence_setting, item);
    }

    /**
     * Enabled when the device has the SceneMode ability and the channel is owned. The whole device
     * is serialized into the bundle, so the sub-page works from the device rather than the
     * channel.
     */
    public void setupGatewaySettingMode(){
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        boolean isEnable = device.hasAbility("SceneMode") && !presenter.getChannel().isShared();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHDEVICE_INFO", device);
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", "SUB_PAGE_SCENE_MODE_SETTING");
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.hub_mode)).setTargetClass(CommonSubPageActivity.class)
                .setEnable(isEnable).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle).setIcon(R.drawable.dsetting_icon_alarm_smartdetection);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_gateway_mode_setting, item);
    }

    /**
     * Requires three things: the seniorConfigure function, a device that is not alarm-restricted,
     * and a device that is not non-PaaS. A non-PaaS device therefore never gets notification
     * settings here.
     */
    public void setupNotification(){
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        boolean isEnable = DeviceStateChecker.channelHasFunction(presenter.getChannel(), DHDevice.Function.seniorConfigure.name()) &&
                !DeviceStateChecker.isAlarmRestricted(device) && !device.isNonPaasDevice();
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        bundle.putString("channel_id", presenter.getChannel().getChannelId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_notifications)).setTargetClass(NotificationsSettingActivity.class).setEnable(isEnable).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle)
                .setHint(getString(R.string.notifications_hint)).setIcon(R.drawable.dsetting_icon_alarm_notification);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_notification, item);
    }

    /**
     * Only lite mode enables this row. The channel must also be owned, the device must not be an
     * intercom, and the device must report at least one alarm-in channel. Example: lite mode with
     * getAlarmInChannels() returning 0 gives disabled, even for an owned camera.
     */
    public void setupLocalAlarm(){
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        boolean isEnable = DeviceHelper.isLiteMode() && !presenter.getChannel().isShared() && !DeviceStateChecker.isIntercomDevice(device) && device.getAlarmInChannels() > 0;
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHDEVICE_INFO", device);
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", "SUB_PAGE_LOCAL_ALARM");
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_local_alarm)).setTargetClass(CommonSubPageActivity.class).setEnable(isEnable).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel()))
                .setBundle(bundle).setIcon(R.drawable.dsetting_icon_alarm_localarm);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_local_alarm, item);
    }

    /**
     * Requires both the seniorConfigure function and the SmartLocate ability. This row calls
     * prepare before inflateChild, as do smart cruise, hovering alarm, volume and more settings.
     * The other builder-based rows in this class do not.
     */
    public void setupSmartLocate(){
        boolean isEnable = DeviceStateChecker.channelHasFunction(presenter.getChannel(), DHDevice.Function.seniorConfigure.name()) && presenter.getChannel().hasAbilityInDevice("SmartLocate");
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHCHANNEL_INFO", presenter.getChannel());
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", "SUB_PAGE_SMART_LOCATE");
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.track_by_sound)).setTargetClass(CommonSubPageActivity.class).setEnable(isEnable).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel()))
                .setBundle(bundle).setHint(getString(R.string.track_by_sound_hint)).setIcon(R.drawable.dsetting_icon_alarm_track);
        SettingItem item = new SettingItem<>(this, builder);
        item.prepare();
        inflateChild(R.id.viewstub_smart_locate, item);
    }

    /**
     * Enabled solely by the TimedCruise ability. The channel must still not be disabled for the
     * row to be clickable.
     */
    public void setupSmartCruise(){
        boolean isEnable = presenter.getChannel().hasAbilityInDevice("TimedCruise");
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        bundle.putString("channel_id", presenter.getChannel().getChannelId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_smart_cruise)).setTargetClass(SmartCruiseActivity.class).setEnable(isEnable)
                .setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle).setHint(getString(R.string.smart_cruise_hint)).setIcon(R.drawable.dsetting_icon_alarm_smarttour);
        SettingItem item = new SettingItem<>(this, builder);
        item.prepare();
        inflateChild(R.id.viewstub_smart_cruise, item);
    }

    /**
     * The ability is read from the cached device itself rather than through the channel's
     * hasAbilityInDevice. This dereferences the device without a null check and relies on the
     * lookup in initCustomViews.
     */
    public void setupAbAlarmSound(){
        boolean isEnable = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId()).hasAbility("AbAlarmSound");
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        bundle.putString("channel_id", presenter.getChannel().getChannelId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.audio)).setTargetClass(AbAlarmSoundActivity.class).setEnable(isEnable).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle)
                .setHint(getString(R.string.audio_hint)).setIcon(R.drawable.dsetting_icon_alarm_audiodetection);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_ab_alarm_sound, item);
    }

    /**
     * The AI detection item takes only the channel and computes its own visibility and state.
     */
    public void setupAiDetection() {
       AiDetectionItem aiItem = new AiDetectionItem<>(ChannelSettingFragment.this, presenter.getChannel());
        inflateChild(R.id.viewstub_ai_detection, aiItem);
    }

    public void setupCloudStorage() {
         // Like the AI item, the cloud storage item is self-contained and needs only the channel.
         CloudStorageItem cloudItem = new CloudStorageItem<>(ChannelSettingFragment.this, presenter.getChannel());
        inflateChild(R.id.viewstub_cloud_storage, cloudItem);
    }

    /**
     * The storage progress bar lives outside the stub in the root layout. It is looked up here and
     * passed in so the local storage item can drive it.
     */
    public void setupLocalStorage(){
        View progressBar = rootView.findViewById(R.id.include_storage_progressbar);
        LocalStorageItem localStorageItem = new LocalStorageItem<>(this, presenter.getChannel(), progressBar);
        inflateChild(R.id.viewstub_local_storage, localStorageItem);
    }

    /**
     * Any one of three storage abilities qualifies (LocalStorageEnable, LocalRecord or
     * ChnLocalStorage), but only together with the seniorConfigure function.
     */
    public void setupLocalVideoPlan(){
        boolean isEnable = (presenter.getChannel().hasAbilityInDevice("LocalStorageEnable") || presenter.getChannel().hasAbilityInDevice("LocalRecord") || presenter.getChannel().hasAbilityInDevice("ChnLocalStorage"))
                && DeviceStateChecker.channelHasFunction(presenter.getChannel(), DHDevice.Function.seniorConfigure.name());
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        bundle.putString("channel_id", presenter.getChannel().getChannelId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.local_storage_rule)).setTargetClass(LocalStorageActivity.class).setEnable(isEnable)
                .setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle).setIcon(R.drawable.dsetting_icon_cloud_localstoragesetting).setHint(getString(R.string.local_storage_rule_hint));
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_local_video_plan, item);
    }

    /**
     * Only app type 0 can enable hovering alarm, and only with the HoveringAlarm or HAV2 ability.
     * This row uses DeviceSettingItem, which also receives the device id, instead of a plain
     * SettingItem.
     */
    public void setupHoveringAlarm() {
        boolean isEnable = UnifiedApi.getAppProvider().getAppType() == 0
                && (presenter.getChannel().hasAbilityInDevice("HoveringAlarm") || presenter.getChannel().hasAbilityInDevice("HAV2"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHCHANNEL_INFO", presenter.getChannel());
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", "SUB_PAGE_HOVERING_ALARM");
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_hovering_alarm)).setTargetClass(CommonSubPageActivity.class).setEnable(isEnable)
                .setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle);
        DeviceSettingItem item = new DeviceSettingItem<>(this, builder, presenter.getChannel().getDeviceId());
        item.prepare();
        inflateChild(R.id.viewstub_hovering_alarm, item);
    }

    /**
     * Enable needs the WhiteLight or WLV2 ability plus the configure function. The shared flag is
     * true only for a shared channel without configure rights. Example: a shared channel with
     * configure gives enabled true and shared false. A shared channel without configure gives
     * enabled false and shared true.
     */
    public void setupWhiteLight() {

        boolean isEnable = (presenter.getChannel().hasAbilityInDevice("WhiteLight") || presenter.getChannel().hasAbilityInDevice("WLV2")) && DeviceStateChecker.channelHasFunction(presenter.getChannel(), DHDevice.Function.configure.name());
        boolean shared = presenter.getChannel().isShared()
                && !DeviceStateChecker.channelHasFunction(presenter.getChannel(), DHDevice.Function.configure.name());
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHCHANNEL_INFO", presenter.getChannel());
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", "SUB_PAGE_BRIGHTNESS_SETTING");
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.play_module_btn_spotlight_tip)).setTargetClass(CommonSubPageActivity.class)
                .setBundle(bundle).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setEnable(isEnable).setShared(shared).setIcon(R.drawable.dsetting_icon_ds_spotlight);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_white_light_setting, item);
    }

   /**
    * Same configure and shared rule as the white light row, gated on SirenTime. Only the device id
    * is bundled, so the siren screen has no channel id.
    */
   public void setupSirenSetting() {

       boolean isEnable = presenter.getChannel().hasAbilityInDevice("SirenTime") && DeviceStateChecker.channelHasFunction(presenter.getChannel(), DHDevice.Function.configure.name());
       boolean shared = presenter.getChannel().isShared()
               && !DeviceStateChecker.channelHasFunction(presenter.getChannel(), DHDevice.Function.configure.name());
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_siren_time)).setTargetClass(SirenConfigActivity.class).setBundle(bundle)
               .setEnable(isEnable).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setShared(shared).setIcon(R.drawable.dsetting_icon_ds_sirenduration);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_siren_setting, item);
    }

   /**
    * Only in lite mode, and only for a device that is not low power and supports a chime.
    */
   public void setupRelateChime(){
       DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
       boolean isEnable = DeviceHelper.isLiteMode() && !DeviceStateChecker.isLowPowerDevice(device) && DeviceStateChecker.supportsChime(device);
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.link_chime)).setTargetClass(RelateChimeActivity.class).setBundle(bundle)
               .setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setEnable(isEnable).setHint(getString(R.string.link_chime_hint)).setIcon(R.drawable.dsetting_icon_ds_linkchime);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_relate_chime, item);
    }

    /**
     * The reverse mode rule from relate chime: the ring row can only be enabled outside lite mode,
     * and only when the device has the Ring ability.
     */
    public void setupRingSound(){
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        boolean isEnable = !DeviceHelper.isLiteMode() && device.hasAbility("Ring");
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        bundle.putString("channel_id", presenter.getChannel().getChannelId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_ring_setting)).setTargetClass(RingtoneActivity.class).setBundle(bundle)
                .setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setEnable(isEnable);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_ring_sound_setting, item);
    }

   /**
    * This item lives in the stub that onActionReceived later looks up by id. The camera-close
    * broadcast updates this row and no other.
    */
   public void setupCameraCover() {
        CameraCoverItem coverItem = new CameraCoverItem<>(ChannelSettingFragment.this, presenter.getChannel());
        inflateChild(R.id.viewstub_camera_cover, coverItem);
    }

    public void setupAudioEncode() {
        // The audio encode item is built from the channel alone and handles its own state.
        AudioEncodePresenter audioEncodeItem = new AudioEncodePresenter<>(this, presenter.getChannel());
        inflateChild(R.id.viewstub_audio_encode_control, audioEncodeItem);
    }

    /**
     * The voice interaction item is given the cached device, not the channel.
     */
    public void setupVoiceInteraction(){
        DHDevice Device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        VoiceInteractionItem item = new VoiceInteractionItem<>(this, Device);
        inflateChild(R.id.viewstub_voice_interaction, item);
    }

    /**
     * DeviceHelper decides support from the channel. The bundle also carries the RelateType.reply
     * enum value under TYPE, along with the device and channel ids.
     */
    public void setupVoiceReply() {
        boolean isEnable = DeviceHelper.isVoiceReplySupported(presenter.getChannel());
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        bundle.putString("channel_id", presenter.getChannel().getChannelId());
        bundle.putSerializable("TYPE", DHDevice.RelateType.reply);
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_voice_reply)).setTargetClass(CustomRingConfigActivity.class).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle).setEnable(isEnable);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_voice_reply, item);
    }

    public void setupElectric(){
        // The electric item is built from the channel and manages its own display.
        ElectricItemPresenter electricItem = new ElectricItemPresenter<>(ChannelSettingFragment.this, presenter.getChannel());
        inflateChild(R.id.viewstub_electric, electricItem);
    }

    /**
     * This row and the snap key row are enabled for any door lock. Unlock record additionally
     * requires non-lite mode, and lock advanced setting requires a door lock that is not shared
     * while in lite mode.
     */
    public void setupKeysManage() {
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        boolean isEnable = DeviceHelper.isDoorLock(device);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHCHANNEL_INFO", presenter.getChannel());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_keys_manager)).setTargetClass(KeyListActivity.class)
                .setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setEnable(isEnable).setBundle(bundle);
        DeviceSettingItem item = new DeviceSettingItem<>(this, builder, presenter.getChannel().getDeviceId());
        inflateChild(R.id.viewstub_keys_manage, item);
    }

    public void setupUnlockRecord(){
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        // Example: a door lock in lite mode gives disabled. The same lock outside lite mode gives
        // enabled.
        boolean isEnable = DeviceHelper.isDoorLock(device) && !DeviceHelper.isLiteMode();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHDEVICE_INFO", device);
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_unlock_record)).setTargetClass(UnlockRecordActivity.class).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setEnable(isEnable).setBundle(bundle);
        DeviceSettingItem item = new DeviceSettingItem<>(this, builder, presenter.getChannel().getDeviceId());
        inflateChild(R.id.viewstub_unlock_record, item);
    }

    /**
     * Enabled for door locks and intercom devices. The whole device is serialized for the call
     * record screen.
     */
    public void setupCallRecord(){
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        boolean isEnable = DeviceHelper.isDoorLock(device) || DeviceStateChecker.isIntercomDevice(device) || DeviceStateChecker.isIntercomDevice(device);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHDEVICE_INFO", device);
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.call_history)).setTargetClass(CallRecordActivity.class).setEnable(isEnable)
                .setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle).setIcon(R.drawable.dsetting_icon_ds_callhistory);
        DeviceSettingItem item = new DeviceSettingItem<>(this, builder, presenter.getChannel().getDeviceId());
        inflateChild(R.id.viewstub_call_record, item);
    }

    public void setupLockAdvancedSetting(){
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        // Example: a shared door lock in lite mode gives false. A shared door lock outside lite
        // mode, or an owned one in lite mode, gives true.
        boolean isEnable = DeviceHelper.isDoorLock(device) && (!DeviceHelper.isLiteMode() || !presenter.getChannel().isShared());
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        bundle.putString("channel_id", presenter.getChannel().getChannelId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_advanced_setting)).setTargetClass(LockAdvancedSettingActivity.class).setEnable(isEnable)
                .setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle);
        DeviceSettingItem item = new DeviceSettingItem<>(this, builder, presenter.getChannel().getDeviceId());
        inflateChild(R.id.viewstub_lock_advanced_setting, item);
    }

    /**
     * Same door-lock gate as key management. The snap key screen receives ids instead of a
     * serialized channel.
     */
    public void setupSnapKey() {
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        boolean isEnable = DeviceHelper.isDoorLock(device);
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
        bundle.putString("channel_id", presenter.getChannel().getChannelId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_snap_key)).setTargetClass(SnapKeyListActivity.class).setEnable(isEnable)
                .setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setBundle(bundle);
        DeviceSettingItem item = new DeviceSettingItem<>(this, builder, presenter.getChannel().getDeviceId());
        inflateChild(R.id.viewstub_snap_key, item);
    }

    public void setupVideoEncryption() {
        // The video encryption item is built from the channel and manages its own state.
        VideoEncryptionPresenter videoEncryItem = new VideoEncryptionPresenter<>(ChannelSettingFragment.this, presenter.getChannel());
        inflateChild(R.id.viewstub_video_encryption, videoEncryItem);
    }

    public void setupDeviceShare() {
        // The device share item is built from the channel and manages its own state.
        DeviceSharePresenter deviceShareItem = new DeviceSharePresenter<>(ChannelSettingFragment.this, presenter.getChannel());
        inflateChild(R.id.viewstub_device_share, deviceShareItem);
    }

    public void setupNetworkConfig(){
        // The network config item is built from the channel and manages its own state.
        NetworkConfigItem netConfIte = new NetworkConfigItem<>(this, presenter.getChannel());
        inflateChild(R.id.viewstub_network_config, netConfIte);
    }

    /**
     * Follows the white light rule: the SearchLight ability plus configure enables the row, and
     * shared means shared without configure. Unlike white light, it serializes the device rather
     * than the channel.
     */
    public void setupSearchLight(){
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        boolean isEnable = presenter.getChannel().hasAbilityInDevice("SearchLight")
                && DeviceStateChecker.channelHasFunction(presenter.getChannel(), DHDevice.Function.configure.name());
        boolean shared = presenter.getChannel().isShared()
                && !DeviceStateChecker.channelHasFunction(presenter.getChannel(), DHDevice.Function.configure.name());
       AlarmItemBuilder builder = new AlarmItemBuilder();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHDEVICE_INFO", device);
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", "SUB_PAGE_SEARCH_LIGHT_SETTING");
        builder.setTitle(getString(R.string.play_module_btn_floodlight_tip)).setTargetClass(CommonSubPageActivity.class).setBundle(bundle)
                .setEnable(isEnable).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setShared(shared).setIcon(R.drawable.dsetting_icon_ds_floodlight);
        SettingItem item = new SettingItem<>(this, builder);
        inflateChild(R.id.viewstub_search_light_setting, item);
    }

    /**
     * Any of three sources counts as volume support: the DeviceHelper volume check,
     * AccessoryAlarmSound, or DeviceAlarmSound. A low-power device is always excluded.
     */
    public void setupVolumeSetting(){
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        boolean isEnable = (DeviceHelper.hasVolumeAbility(device)
                || presenter.getChannel().hasAbilityInDevice("AccessoryAlarmSound")
                || presenter.getChannel().hasAbilityInDevice("DeviceAlarmSound")) && !DeviceStateChecker.isLowPowerDevice(device);
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getChannel().getDeviceId());
       AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_volume)).setTargetClass(VolumeConfigActivity.class).setBundle(bundle)
                .setEnable(isEnable).setClickable(!DeviceHelper.isChannelDisabled(presenter.getChannel())).setIcon(R.drawable.dsetting_icon_ds_dvolum);
        SettingItem item = new SettingItem<>(this, builder);
        item.prepare();
        inflateChild(R.id.viewstub_volume_setting, item);
    }

    public void setupMoreSetting(){
        // The more settings item receives the channel and is prepared before being inflated.
        MoreSettingItem item = new MoreSettingItem<>(this, presenter.getChannel());
        item.prepare();
        inflateChild(R.id.viewstub_device_more_setting, item);
    }

    /**
     * Device state handling is delegated to DeviceHelper with the current activity.
     */
    @Override
    public void handleDevice(DHDevice dhDevice) {
        DeviceHelper.handleDeviceState(getActivity(), dhDevice);
    }


    /**
     * Two menu variants, chosen by whether the presenter reports a storage service. Without one, a
     * single transfer entry is shown. With one, two entries are shown: transfer and clear data, or
     * transfer only. The initial zero title and message are always replaced by one branch before
     * use.
     */
    private void showTransferMenu() {
        int title = 0;
        int message = 0;
        ArrayList<CommonMenu4Lc> menuList = new ArrayList<>();
        if (!presenter.hasStorageService()) {
            title = R.string.device_manager_is_transfer_device;
            message = R.string.device_manager_transfer_device_no_use;

            CommonMenu4Lc keyManager = new CommonMenu4Lc();
            keyManager.setStringId(R.string.device_manager_transfer_device);
            // The 16-unit text size is converted from dp to pixels for the current activity, so it
            // scales with screen density.
            keyManager.setTextSize(ClickUtils.dp2px(getActivity(), 16.0F));
            keyManager.setColorId(R.color.c32);
            keyManager.setDrawId(R.drawable.device_manager_grey_line_btn);

            menuList.add(keyManager);
        } else {
            title = R.string.device_manager_is_transfer_storage_device;
            message = R.string.device_manager_transfer_device_and_service_close;

            CommonMenu4Lc transfer = new CommonMenu4Lc();
            transfer.setStringId(R.string.device_manager_transfer_device_and_clear_data);
            transfer.setTextSize(ClickUtils.dp2px(getActivity(), 16.0F));
            transfer.setColorId(R.color.c32);
            transfer.setDrawId(R.drawable.device_manager_grey_line_btn);

            menuList.add(transfer);
            // 不清空数据
            CommonMenu4Lc transferOnly = new CommonMenu4Lc();
            transferOnly.setStringId(R.string.device_manager_transfer_device_only);
            transferOnly.setTextSize(ClickUtils.dp2px(getActivity(), 16.0F));
            transferOnly.setColorId(R.color.c32);
            transferOnly.setDrawId(R.drawable.device_manager_grey_line_btn);

            menuList.add(transferOnly);
        }

        BottomMenuDialog dialog = new BottomMenuDialog();
        dialog.setMenuListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(CommonMenu4Lc menu) {
                // Menu items are identified by their string resource id. Clear data maps to true.
                // Both keep-data entries, including the single entry of the no-storage variant,
                // map to false. Any other id does nothing.
                if (menu.getStringId() == R.string.device_manager_transfer_device_and_clear_data) {
                    transferDevice(true);
                } else if (menu.getStringId() == R.string.device_manager_transfer_device_only
                    || menu.getStringId() == R.string.device_manager_transfer_device) {
                    transferDevice(false);
                }
            }
        });

        DeviceHelper.showBottomMenu(title, getString(message), -1, menuList, dialog, getActivity());
    }

    /**
     * Returns early when the fragment is detached, because the transfer is started with the
     * activity. The device's catalog and the clear-data flag are forwarded with the device id.
     */
    private void transferDevice(boolean enclear) {
        if (getActivity() == null) {
            return;
        }
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getChannel().getDeviceId());
        UnifiedApi.getDeviceManagerService().startTransferDevice(getActivity(), 212, presenter.getChannel().getDeviceId(), device.getCatalog(), enclear);
    }

    /**
     * A single red remove entry is offered. Only a click whose string id matches it calls
     * presenter.removeSharedDevice.
     */
    private void showRemoveMenu() {
        int title = R.string.device_manager_is_remove_device;
        int message = R.string.device_manager_remove_device_no_use;
        ArrayList<CommonMenu4Lc> menuList = new ArrayList<>();
        CommonMenu4Lc transfer = new CommonMenu4Lc();
        transfer.setStringId(R.string.device_manager_remove_device);
        transfer.setTextAppearance(R.style.TextAppearance_17sp_lc_red);
        transfer.setDrawId(R.drawable.device_manager_grey_line_btn);
        menuList.add(transfer);
        BottomMenuDialog dialog = new BottomMenuDialog();
        dialog.setMenuListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(CommonMenu4Lc menu) {
                if (menu.getStringId() == R.string.device_manager_remove_device) {
                    presenter.removeSharedDevice();
                }
            }
        });


        DeviceHelper.showBottomMenu(title, getString(message), -1, menuList, dialog, getActivity());
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_CAMERA_CLOSE_STATE_CHANGE");
        return filter;
    }

    /**
     * Events are ignored once the fragment is gone, and intents without extras are dropped. The
     * update goes only to the camera cover child, and only if it has been inflated.
     */
    @Override
    protected void onActionReceived(Context context, Intent intent) {
        if (!isFragmentAlive()) {
            return;
        }
        if ("DEVICE_CAMERA_CLOSE_STATE_CHANGE".equals(intent
                .getAction())) {
            if (intent.getExtras() == null) {
                return;
            }
            String sncode = intent.getStringExtra("sncode");
            // A missing channel_index defaults to -1, which is sent on as the string "-1".
            // Example: channel_index 3 becomes channel_id "3".
            int channelID = intent.getIntExtra("channel_index", -1);
            Bundle bundle = new Bundle();
            bundle.putString("channel_id", String.valueOf(channelID));
            bundle.putString("device_id", sncode);
            // Bundle.getBoolean returns false when CAMERA_CLOSE_STATE is absent, so a missing flag
            // reads as not closed.
            bundle.putBoolean("DEVICE_SETTING_RESPONSE_DATA",
                    intent.getExtras().getBoolean("CAMERA_CLOSE_STATE"));
            SettingItem childSettingImpl = getChildSetting(R.id.viewstub_camera_cover);
            if (childSettingImpl != null) {
                childSettingImpl.updateData(bundle);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            if (presenter != null) {
                presenter.refreshData();
            }
        }
    }
}
