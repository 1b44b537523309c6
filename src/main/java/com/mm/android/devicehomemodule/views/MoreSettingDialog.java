/*
 * Shows a three-column grid of "more" actions for a device, or for one of its channels, and routes
 * each tap to a settings screen or another activity. newInstance stores the device, channel and
 * mode type in the fragment arguments. onCreate reads them back and calls buildMoreItems, which
 * picks items from capability and state checks before onCreateView binds the list to
 * MoreItemAdapter. Tapping a row opens its target and dismisses the dialog. The camera-cover and
 * mute rows act from their icon instead: the icon hides behind a progress bar until the async
 * callback in switchCamera or toggleMute restores it through the shared stateIcon and progressBar
 * fields.
 */
package com.mm.android.devicehomemodule.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.DeviceMode;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.adapter.BaseRecyclerAdapter;
import com.mm.android.mobilecommon.base.adapter.RecyclerViewHolder;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.common.Constants;
import com.mm.android.mobilecommon.dialog.DeviceHomeMoreData;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;

/**
 * Needs to be created through newInstance; without its arguments, device and channel stay null and
 * the grid stays empty.
 */
public class MoreSettingDialog extends BaseDialogFragment {
    protected RecyclerView recyclerView;
    protected ItemClickListener listener;
    private ArrayList<DeviceHomeMoreData> moreItems = new ArrayList<>();
    private MoreItemAdapter adapter;
    private int index;
    /**
     * Bundle key under which openUnlockRecord and openCallRecord pass the whole serialized device.
     */
    String deviceInfoKey = "DHDEVICE_INFO";
    /**
     * Public so that the alarm message screen's callers can read the same keys that
     * openAlarmMessage writes.
     */
    public static String deviceIdKey = "deviceId";
    public static String childIdKey = "childId";
    private DHDevice device;
    private DHChannel channel;
    /**
     * Device mode type, compared against DeviceMode.SMALL_DEVICE to decide whether the alarm
     * message, mute and camera cover items are offered.
     */
    private int type;

    /**
     * Channel may be null, which makes the dialog a device-level menu; the arguments bundle lets
     * the values survive recreation of the fragment.
     */
    public static MoreSettingDialog newInstance(DHDevice device, DHChannel channel, int type) {
        MoreSettingDialog dialog = new MoreSettingDialog();
        Bundle b = new Bundle();
        b.putSerializable("key_device", device);
        b.putSerializable("key_channel", channel);
        b.putInt("key_type", type);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.mobile_common_checks_dialog);
        // The items are built here, before onCreateView hands moreItems to the adapter;
        // buildMoreItems uses getResources, which is available because onCreate runs after attach.
        if (getArguments() != null && getArguments().containsKey("key_device")) {
            device = (DHDevice) getArguments().getSerializable("key_device");
            channel = (DHChannel) getArguments().getSerializable("key_channel");
            type = getArguments().getInt("key_type");
            buildMoreItems();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_common_more_grid_dialog_layout, null, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Three columns, so for example five items fill one row of three and a second row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setHasFixedSize(true);
        adapter = new MoreItemAdapter(recyclerView);
        adapter.setData(moreItems);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                // Dispatch compares each item's stored type against DHHomeMoreFun ordinals, so a
                // type written in buildMoreItems must match one of these branches to do anything.
                if (DeviceHomeMoreData.DHHomeMoreFun.msgSetting.ordinal() == moreItems.get(position).getType()) {
                    // PaaS-access devices open the notification settings page; every other access
                    // type opens the alarm subscription page.
                    if (DHDevice.AccessType.PaaS.name().equalsIgnoreCase(device.getAccessType())) {
                        DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(), channel.getChannelId(), DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_NOTIFICATION);
                    } else
                        DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(), channel.getChannelId(), DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_ALARM_SUBSCRIBE);
                } else if (DeviceHomeMoreData.DHHomeMoreFun.allRecord.ordinal() == moreItems.get(position).getType()) {
                    openRecordManager();
                } else if (DeviceHomeMoreData.DHHomeMoreFun.channelDetail.ordinal() == moreItems.get(position).getType()) {
                    DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(), channel.getChannelId(), DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_SETTING);
                } else if (DeviceHomeMoreData.DHHomeMoreFun.deviceDetail.ordinal() == moreItems.get(position).getType()) {
                    // deviceDetail is also added in the device-level list, where channel is null,
                    // so the channel id is sent as "-1" there.
                    if (channel == null) {
                        DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(), "-1", DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_SETTING);
                    } else
                        DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(), channel.getChannelId(), DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_SETTING);
                } else if (DeviceHomeMoreData.DHHomeMoreFun.deviceShare.ordinal() == moreItems.get(position).getType()) {
                    DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(), channel.getChannelId(), DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_SHARE);
                } else if (DeviceHomeMoreData.DHHomeMoreFun.shareDetail.ordinal() == moreItems.get(position).getType()) {
                    DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(), channel.getChannelId(), DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_SHARE_RIGHT);
                } else if (DeviceHomeMoreData.DHHomeMoreFun.callRecord.ordinal() == moreItems.get(position).getType()) {
                    openCallRecord();
                } else if (DeviceHomeMoreData.DHHomeMoreFun.openDoorRecord.ordinal() == moreItems.get(position).getType()) {
                    openUnlockRecord();
                } else if (DeviceHomeMoreData.DHHomeMoreFun.alarmMsg.ordinal() == moreItems.get(position).getType()) {
                    openAlarmMessage();
                } else if (DeviceHomeMoreData.DHHomeMoreFun.mute.ordinal() == moreItems.get(position).getType()) {
                    // switched from the item's icon
                } else if (DeviceHomeMoreData.DHHomeMoreFun.closeCamera.ordinal() == moreItems.get(position).getType()) {
                    // switched from the item's icon
                }
                // Runs after every row tap, including the mute and camera rows whose own action
                // sits on the icon.
                dismiss();
            }
        });
        // Setting even a null click listener makes the content panel clickable, so taps on it are
        // consumed instead of reaching root_view and closing the dialog.
        view.findViewById(R.id.more_ll_view).setOnClickListener(null);
        // Only taps outside the content panel land on root_view, which dismisses the dialog.
        view.findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is non-null here because the fragment is shown as a dialog; this lets a
        // touch outside the window cancel it too.
        getDialog().setCanceledOnTouchOutside(true);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends items in display order, so the order of these blocks is the order of the grid cells.
     * Without a channel there are at most three items: alarm message, device detail and mute. With
     * a channel, each item has its own gate.
     */
    private void buildMoreItems() {
        if (device == null)
            return;
        if (channel == null) {
            // Device-level alarm messages need non-PaaS mode, the small device mode and a device
            // that is not limited.
            if (!DeviceDataModuleHelper.isPaasMode() && type == DeviceMode.SMALL_DEVICE.getDeviceModeType() && !DeviceStateChecker.isLimitedDevice(device)) {
                DeviceHomeMoreData moreData = new DeviceHomeMoreData();
                moreData.setName(getResources().getString(R.string.device_settings_alarm_message));
                moreData.setResId(R.drawable.home_icon_more_alarmmessage);
                moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.alarmMsg.ordinal());
                moreItems.add(moreData);
            }
            DeviceHomeMoreData moreData = new DeviceHomeMoreData();
            moreData.setName(getResources().getString(R.string.device_detail));
            moreData.setResId(R.drawable.home_icon_more_devicedetail);
            moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.deviceDetail.ordinal());
            moreItems.add(moreData);
            // Mute is added only in this device-level branch, and the camera cover only in the
            // channel branch, so a dialog holds at most one stateful icon item.
            if (!DeviceDataModuleHelper.isPaasMode() && type == DeviceMode.SMALL_DEVICE.getDeviceModeType() && !DeviceStateChecker.isMuteUnsupported(device)) {
                DeviceHomeMoreData moreData1 = new DeviceHomeMoreData();
                moreData1.setName(getResources().getString(R.string.home_more_alarm_sound));
                moreData1.setResId(R.drawable.home_btn_mute);
                moreData1.setType(DeviceHomeMoreData.DHHomeMoreFun.mute.ordinal());
                moreItems.add(moreData1);
            }
        } else {

            // Example: small mode, a device that is not limited, and a channel with the alarmMsg
            // function put alarm messages first in the grid.
            boolean isSupportAlarm = DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.alarmMsg.name());
            if (type == DeviceMode.SMALL_DEVICE.getDeviceModeType() && !DeviceStateChecker.isLimitedDevice(device) && isSupportAlarm) {
                DeviceHomeMoreData moreData = new DeviceHomeMoreData();
                moreData.setName(getResources().getString(R.string.device_settings_alarm_message));
                moreData.setResId(R.drawable.home_icon_more_alarmmessage);
                moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.alarmMsg.ordinal());
                moreItems.add(moreData);
            }
            if (!DeviceDataModuleHelper.isChannelOffline(channel) && !DeviceStateChecker.isLimitedDevice(device)) {
                DeviceHomeMoreData moreData = new DeviceHomeMoreData();
                moreData.setName(getResources().getString(R.string.home_more_dialog_message_setting));
                moreData.setResId(R.drawable.home_icon_more_messageset);
                moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.msgSetting.ordinal());
                moreItems.add(moreData);
            }
            // All records appears if the channel has any one of the video record, local video
            // record or cloud record manage functions.
            if (!DeviceStateChecker.isLimitedDevice(device) && (
                    DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.videoRecord.name()) || DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.localVideoRecord.name()) || DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.cloudRecordManage.name()))) {
                DeviceHomeMoreData moreData = new DeviceHomeMoreData();
                moreData.setName(getResources().getString(R.string.home_more_dialog_all_records));
                moreData.setResId(R.drawable.home_icon_more_allvideo);
                moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.allRecord.ordinal());
                moreItems.add(moreData);
            }

            // Sharing is hidden for offline channels, for channels that are themselves shared, for
            // limited devices, and for multi-channel devices in PaaS mode.
            if (!DeviceDataModuleHelper.isChannelOffline(channel) && !channel.isShared() && !DeviceStateChecker.isLimitedDevice(device) && !(DeviceDataModuleHelper.isPaasMode() && DeviceStateChecker.isMultiChannelDevice(device))) {
                DeviceHomeMoreData moreData = new DeviceHomeMoreData();
                moreData.setName(getResources().getString(R.string.mobile_common_device_share));
                moreData.setResId(R.drawable.home_icon_more_deviceshare);
                moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.deviceShare.ordinal());
                moreItems.add(moreData);
            }
            // Because deviceShare requires a channel that is not shared, a channel shows either
            // share or share detail, never both.
            if (!DeviceDataModuleHelper.isPaasMode() && channel.isShared()) {
                DeviceHomeMoreData moreData = new DeviceHomeMoreData();
                moreData.setName(getResources().getString(R.string.shared_device));
                moreData.setResId(R.drawable.home_icon_sharedetails);
                moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.shareDetail.ordinal());
                moreItems.add(moreData);
            }
            // Exactly one detail item is added: channel detail for multi-channel devices, device
            // detail otherwise.
            if (DeviceStateChecker.isMultiChannelDevice(device)) {
                DeviceHomeMoreData moreData = new DeviceHomeMoreData();
                moreData.setName(getResources().getString(R.string.device_option_channel_detail));
                moreData.setResId(R.drawable.home_icon_more_channel);
                moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.channelDetail.ordinal());
                moreItems.add(moreData);
            } else {
                DeviceHomeMoreData moreData = new DeviceHomeMoreData();
                moreData.setName(getResources().getString(R.string.device_detail));
                moreData.setResId(R.drawable.home_icon_more_devicedetail);
                moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.deviceDetail.ordinal());
                moreItems.add(moreData);
            }
            // Unlock records need an online smart-lock catalog channel with the configure
            // function, outside PaaS mode.
            if (!DeviceDataModuleHelper.isChannelOffline(channel) && DeviceDataModuleHelper.isSmartLockCatalog(device) && !DeviceDataModuleHelper.isPaasMode() && DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.configure.name())) {
                DeviceHomeMoreData moreData = new DeviceHomeMoreData();
                moreData.setName(getResources().getString(R.string.device_manager_unlock_record));
                moreData.setResId(R.drawable.home_icon_more_unlockrecord);
                moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.openDoorRecord.ordinal());
                moreItems.add(moreData);
            }
            // Call records need an online channel with configure, on a doorbell catalog or
            // intercom device.
            if (!DeviceDataModuleHelper.isChannelOffline(channel) && DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.configure.name()) && (DeviceStateChecker.isDoorbellCatalog(device) || DeviceStateChecker.isIntercomDevice(device))) {
                DeviceHomeMoreData moreData = new DeviceHomeMoreData();
                moreData.setName(getResources().getString(R.string.device_manager_call_record));
                moreData.setResId(R.drawable.home_icon_more_callrecord);
                moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.callRecord.ordinal());
                moreItems.add(moreData);
            }
            // The camera cover needs the small mode, an online channel, the "CloseCamera" ability
            // in the device and the configure function.
            if (type == DeviceMode.SMALL_DEVICE.getDeviceModeType() && !DeviceDataModuleHelper.isChannelOffline(channel) && channel.hasAbilityInDevice("CloseCamera") && DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.configure.name())) {
                DeviceHomeMoreData moreData = new DeviceHomeMoreData();
                moreData.setName(getResources().getString(R.string.device_manager_camera_cover));
                moreData.setResId(R.drawable.more_dialog_camera_state_selector);
                moreData.setType(DeviceHomeMoreData.DHHomeMoreFun.closeCamera.ordinal());
                moreItems.add(moreData);
            }

        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Reached only from the allRecord item, which exists only in the channel branch, so channel is
     * non-null here. The cloud flag is true when the device has the CloudStorage ability and the
     * channel storage strategy status is notExist or expired.
     */
    private void openRecordManager() {
        DHDevice deviceInfo = device;
        DHChannel channelInfo = channel;
        boolean isCloudNotOpen = deviceInfo.hasAbility("CloudStorage")
                && (DHChannel.StorageStatus.notExist.name().equals(channelInfo.getStorageStrategyStatus())
                || DHChannel.StorageStatus.expired.name().equals(channelInfo.getStorageStrategyStatus()));
        Bundle intentParams = new Bundle();
        intentParams.putString("DEVICE_SNCODE", channelInfo.getDeviceId());
        intentParams.putString("CHANNEL_INDEX", channelInfo.getChannelId());
        // In PaaS mode the local recording flag is always true, whatever the channel functions
        // are.
        intentParams.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", DeviceDataModuleHelper.isPaasMode() || DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.localVideoRecord.name()));
        // P2P devices always get false for the video record and cloud record manage flags,
        // whatever the channel reports.
        if (device.isP2PDevice()) {
            intentParams.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", false);
            intentParams.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", false);
        } else {
            intentParams.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.videoRecord.name()));
            intentParams.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.cloudRecordManage.name()));
        }
        intentParams.putString("CHANNEL_UUID", channelInfo.getUuid());
        intentParams.putBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD", deviceInfo.hasAbility("HeaderDetect"));
        intentParams.putBoolean("issharefrom", channel.isShared());
        intentParams.putBoolean("cloud_storage_not_open", isCloudNotOpen);
        // The record manager is told to open on the cloud view by default.
        intentParams.putBoolean("IS_DEFAULT_SHOW_CLOUD", true);
        ARouter.getInstance()
                .build("/playModule/activity/RecordManagerActivity")
                .with(intentParams).navigation();
    }

    private void openUnlockRecord() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(deviceInfoKey, device);
        ARouter.getInstance()
                .build("/DHDeviceModule/activity/UnlockRecordActivity")
                .with(bundle).navigation();
    }

    private void openCallRecord() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(deviceInfoKey, device);
        ARouter.getInstance()
                .build("/DHDeviceModule/activity/CallRecordActivity")
                .with(bundle).navigation();
    }

    /**
     * Reachable from both branches of buildMoreItems. Without a channel it sends "-1" as the child
     * id and the device's own id and name; otherwise it sends the channel's ids and display name.
     */
    private void openAlarmMessage() {
        Bundle bundle = new Bundle();
        if (channel == null) {
            bundle.putString(childIdKey, "-1");
            bundle.putString(deviceIdKey, device.getDeviceId());
            bundle.putString("CHANNEL_NAME", device.getName());
        } else {
            bundle.putString(childIdKey, channel.getChannelId());
            bundle.putString(deviceIdKey, channel.getDeviceId());
            // The display name comes from DeviceStateChecker, given whether the app type equals 1,
            // the device and the raw channel name.
            bundle.putString("CHANNEL_NAME", DeviceStateChecker.getChannelDisplayName(UnifiedApi.getAppProvider().getAppType() == 1, device, false, channel.getChannelName()));
        }
        ARouter.getInstance().build("/MessageModule/activity/AlarmMessageActivity")
                .with(bundle).navigation();
    }

    /**
     * Inner, not static, so it can read the dialog's channel and write stateIcon and progressBar.
     * Its bindItem parameter named device hides the dialog field, which is why the click handlers
     * use MoreSettingDialog.this.device.
     */
    class MoreItemAdapter extends BaseRecyclerAdapter<DeviceHomeMoreData> {

        public MoreItemAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.mobile_common_more_grid_dialog_item);
        }

        @Override
        public void bindItem(final RecyclerViewHolder holder, DeviceHomeMoreData device, int position) {
            TextView textView = ((TextView) holder.findView(R.id.tv_more_name));
            textView.setText(device.getName());
            // The camera row's icon is selected when the channel camera status is "on", ignoring
            // case, and enabled only when canSwitchCamera allows it.
            if (DeviceHomeMoreData.DHHomeMoreFun.closeCamera.ordinal() == getData().get(position).getType()) {
                final TextView icon = (TextView) holder.findView(R.id.iv_more_img);
                icon.setBackgroundResource(device.getResId());
                // Saved for the switchCamera callback; since at most one stateful item exists per
                // dialog, single fields are enough.
                stateIcon = icon;
                final ProgressBar progress = (ProgressBar) holder.findView(R.id.camera_state_progress);
                progressBar = progress;
                if (DHChannel.CameraStatus.on.name().equalsIgnoreCase(channel.getCameraStatus())) {
                    icon.setSelected(true);
                } else
                    icon.setSelected(false);
                icon.setEnabled(DeviceStateChecker.canSwitchCamera(channel));
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Sends the inverse of the icon's selected state, so a selected icon sends
                        // false and an unselected one sends true.
                        boolean nowisOpen = !icon.isSelected();
                        // The icon stays hidden behind the progress bar until the reply arrives,
                        // which blocks repeated taps in the meantime.
                        icon.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                        switchCamera(MoreSettingDialog.this.device.getDeviceId(), channel.getChannelId(), nowisOpen);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (DeviceHomeMoreData.DHHomeMoreFun.mute.ordinal() == getData().get(position).getType()) {
                final TextView icon = (TextView) holder.findView(R.id.iv_more_img);
                icon.setBackgroundResource(device.getResId());
                // Saved for the toggleMute callback, which restores the icon when the reply
                // arrives.
                stateIcon = icon;
                final ProgressBar progress = (ProgressBar) holder.findView(R.id.camera_state_progress);
                progressBar = progress;
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        icon.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                        toggleMute(MoreSettingDialog.this.device);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                TextView iv_more_img = (TextView) holder.findView(R.id.iv_more_img);
                iv_more_img.setBackgroundResource(device.getResId());
            }
        }
    }

    private TextView stateIcon;
    private ProgressBar progressBar;

    /**
     * Switches the camera cover ability, then shows the icon again and flips its selected state on
     * a successful reply.
     */
    public void switchCamera(String deviceId, String channelId, boolean isOn) {
        MessageCallback messageCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                // The reply can arrive after the dialog has closed; in that case the views are
                // left untouched.
                if (!isAdded() || getActivity() == null) return;
                stateIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Only a reply with what equal to 1 flips the selected state; any other reply just
                // shows the icon again with its old state.
                if (msg.what == 1) {
                    stateIcon.setSelected(!stateIcon.isSelected());
                }
            }
        };
        UnifiedApi.getDeviceAbilityService().setAbilityStatus(deviceId, channelId, DHDevice.AbilitysSwitch.closeCamera.name(), isOn, messageCallback);
    }

    /**
     * Asks the alarm provider to mute using the device id, model and IMEI, then restores the icon
     * when the reply comes back; the icon's own state is never changed here.
     */
    public void toggleMute(DHDevice deviceInfo) {
        MessageCallback messageCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isAdded() || getActivity() == null) return;
                stateIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // A reply with what equal to 1 shows nothing. For arg1 of 11 or 12, ErrorCodeUtils
                // supplies the message for that code; any other failure shows the fixed
                // mute-failed string.
                if (msg.what == 1) {

                } else if (msg.arg1 == 12 || msg.arg1 == 11) {
                    Toast.makeText(getActivity(), ErrorCodeUtils.getErrorMessage(msg.arg1), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.message_linkage_turinoffalarmaudiofailed, Toast.LENGTH_SHORT).show();
                }
            }
        };
        UnifiedApi.getAlarmProvider().muteAlarmSound(deviceInfo.getDeviceId(), deviceInfo.getDeviceModel(), deviceInfo.getImei(), messageCallback);
    }
}
