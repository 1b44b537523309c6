/*
 * Static helpers for the device main page. They map device, accessory and channel states to string
 * and drawable resources, set status icons on image and text views, and build bundles for the
 * settings, live-play and add-device screens before routing to them. They also decide which
 * abilities a device or channel shows in the list. No instance state is kept; the public static
 * limits and keys are not final, so every caller shares and can change them. Navigation goes
 * through ARouter paths or the app provider, and the target screens read the bundle keys written
 * here.
 */
package com.mm.android.devicemodule.devicemainpage.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.services.AppServices;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemainpage.p_detail.model.DeviceDetailInfo;
import com.mm.android.mobilecommon.common.Constants;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class DeviceMainPageHelper {

    /**
     * Key string for the list-mode setting; it is a plain static field, so one value is shared by
     * all callers.
     */
    public static String listModeKey = "dev_list_mode";

    /**
     * Chooses whether list rows are whole devices or single channels; supportsElectricInList and
     * supportsWifiInList decide per mode.
     */
    public enum ListMode {
        DEVICE,
        CHANNEL
    }

    public enum ListSortState {
        SORT_ENABLE,
        SORT_DISABLE,
        SORT_HIDE
    }

    /**
     * Row child kind; openDeviceSettings maps AP to Constants.ChildType.AP and any other value,
     * null included, to CHANNEL.
     */
    public enum ChildType {
        AP,
        CHANNEL
    }

    public enum ClickType {
        PREVIEW,
        ADD_ARC,
        ARC_MID_DETAIL,
        DEV_MID_DETAIL,
        DEV_SETTINGS,
        AP_SETTINGS,
        ALARM_VIDEO,
        MORE_OPTIONS,
        CLOUD_STATE,
        POWER_STATE,
        WIFI_STATE,
        LOCK_STATE,
        PLAY_ALL,
        HELP,
        CAMERA_ACTION
    }

    public enum DeviceBindType {
        bind,
        share,
        bindAndShare
    }

    public static int MAX_DISPLAY_CHANNEL_COUNT = 8;
    public static int PTZ_STOP_MOVE_DELAY_TIME = 1000;

    /**
     * Full-charge value: a device on battery plus adapter shows the charged icon only at exactly
     * this value.
     */
    public static int BATTERY_HUNDRED_PERCENT = 100;

    /**
     * Limit checked by canAddMoreItems: a gateway with this many accessories, or a base station
     * with this many channels, cannot take more.
     */
    public static int MAX_ADD_COUNT = 32;

    public static final int REQUEST_CODE_DEVICE_SORT = 101;

    /**
     * Offline wins when either the parent device status or the accessory's own status says so;
     * only an online accessory looks at its abilities and IO type. The accessory must have its
     * parent device set, because that device's status is read first.
     */
    public static int getApStatusStringRes(DHAp dhAp) {
        // Online is the default, kept for every case the branches below do not override.
        int main_apState = R.string.mobile_common_online;
        //设备离线
        if ("offline".equalsIgnoreCase(dhAp.getDhDevice().getStatus()) ||
                DHAp.ApStatus.offline.name().equals(dhAp.getApStatus())) {
            return R.string.mobile_common_offline;
        } else {// 设备在线
            if (dhAp.hasAbility("OnlyArmed")) { // 支持仅在可布防状态
                main_apState = R.string.mobile_common_armed;
            } else if (dhAp.hasAbility("NoAccessories")) { // 如果不支持配件
                main_apState = R.string.mobile_common_online;
            } else {// 如果支持配件
                // Only input accessories report armed or disarmed. An apEnable of off, matched
                // case-insensitively, gives disarmed; any other value, null included, gives armed.
                // A null IO type falls through to online.
                if (DHAp.IoType.in.name().equalsIgnoreCase(dhAp.getIoType())) { // 如果是输入模块配件
                    // 标识当前event状态, 布防/撤防还是在线/离线状态
                    main_apState = DHAp.ApEnable.off.name().equalsIgnoreCase(dhAp.getApEnable()) ? R.string.mobile_common_disarmed : R.string.mobile_common_armed;
                } else if (DHAp.IoType.out.name().equalsIgnoreCase(dhAp.getIoType())) { // 如果是输出模块配件
                    main_apState = R.string.mobile_common_online;
                } else {
                    main_apState = R.string.mobile_common_online;
                }
            }
        }
        return main_apState;
    }

    public static int getApIconRes(String apType) {
        // The type name is matched case-insensitively against the enum names, so an unknown or
        // null type keeps this default icon.
        int imgId = R.drawable.middlepage_icon_default;
        if (DHAp.ApType.AlarmBell.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_alarmbell;
        } else if (DHAp.ApType.CurtainSensor.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_curtainsensor;
        } else if (DHAp.ApType.Defence.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_defence;
        } else if (DHAp.ApType.Magnetomer.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_magnetomer;
        } else if (DHAp.ApType.MobileSensor.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_mobilesensor;
        } else if (DHAp.ApType.GasSensor.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_gas;
        } else if (DHAp.ApType.RemoteControl.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_remote;
        } else if (DHAp.ApType.SmartLock.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_smartlock;
        } else if (DHAp.ApType.SmokeDetector.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_smokedetector;
        } else if (DHAp.ApType.UrgencyButton.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_urgencybutton;
        } else if (DHAp.ApType.WaterDetector.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_waterdetector;
        } else if (DHAp.ApType.WirelessRepeater.name().equalsIgnoreCase(apType)) {
            imgId = R.drawable.middlepage_icon_repeater;
        }
        return imgId;
    }

    public static Bundle buildDeviceSettingBundle(Constants.ChildType childType, String deviceId, String arcId, Constants.DeviceSettingType deviceSettingType, int requestCode) {
        // device_id, the settings type and the request code are always written. The child id is
        // added only when it is non-empty, not "-1" and a child type is given. For example, arcId
        // "3" with CHANNEL adds channel_id=3, while arcId "-1" adds nothing.
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        if (!TextUtils.isEmpty(arcId) && !"-1".equalsIgnoreCase(arcId) && childType != null) {
            if (childType == Constants.ChildType.AP) {
                bundle.putString("ap_id", arcId);
            } else {
                bundle.putString("channel_id", arcId);
            }
        }
        // The settings type travels as its enum ordinal, so the reading side must decode it with
        // the same enum order.
        bundle.putInt("DEVICE_SETTING_TYPE_PARAM", deviceSettingType.ordinal());
        bundle.putInt("request_code", requestCode);
        return bundle;
    }

    public static DisplayImageOptions createAdImageOptions() {
        // Advert images are loaded as full ARGB_8888 bitmaps, cached in memory and on disk,
        // unscaled and EXIF-rotated; the default advert drawable shows while loading, on failure
        // and for an empty URI.
        return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.home_ad_default).showImageOnLoading(R.drawable.home_ad_default).considerExifParams(true).imageScaleType(ImageScaleType.NONE).showImageForEmptyUri(R.drawable.home_ad_default).build();
    }

    public static TranslateAnimation createSlideDownAnimation() {
        // The Y offset runs from -1.0 to 0.0 of the view's own height, so the view slides down
        // from one full height above into place over 300 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(300);
        return translateAnimation;
    }

    public static TranslateAnimation createSlideUpAnimation() {
        // This reverses the slide-down: the Y offset goes from 0.0 to -1.0 of its own height,
        // moving the view up and out over 300 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        translateAnimation.setDuration(300);
        return translateAnimation;
    }

    public static void setTransparentStatusBar(Activity activity) {
        // Status bar colours can only be set from API 21; on older versions the window is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(1280);
            // The window must draw the system bar backgrounds for the transparent status bar
            // colour below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void openDeviceSettings(Activity activity, String deviceId, String arcId, ChildType type, Constants.DeviceSettingType deviceSettingType) {
        // This translates this class's ChildType to the shared Constants type: AP stays AP and
        // anything else, including null, becomes CHANNEL. The screen is then opened with request
        // code 0.
        Constants.ChildType arcType = Constants.ChildType.CHANNEL;
        if (type == ChildType.AP) {
            arcType = Constants.ChildType.AP;
        }
        AppServices.getAppProvider().goDeviceSettingActivity(activity, buildDeviceSettingBundle(arcType, deviceId, arcId, deviceSettingType, 0));
    }

    public static void setElectricIcon(ImageView electricImg, String electricState, int electricValue, String onlineStatus, int pagePosition) {
        electricImg.setVisibility(View.VISIBLE);
        // Offline is checked first and disables the view; icons come from the home set when
        // pagePosition is 0 and from the middle-page set otherwise.
        boolean isOffline = "offline".equalsIgnoreCase(onlineStatus);
        electricImg.setEnabled(!isOffline);
        if (isOffline) {
            electricImg.setImageResource(pagePosition == 0 ? R.drawable.home_icon_electric_warning_d
                    : R.drawable.middlepage_btn_electric_warning_d);
        } else {
            // An empty state or "battery" falls through to the percentage ranges below. "adapter"
            // and "batteryAdapter" have their own icons, and any other state shows the warning.
            if (!TextUtils.isEmpty(electricState) && !"battery".equals(electricState)) {
                if ("adapter".equals(electricState)) {
                    electricImg.setImageResource(pagePosition == 0 ? R.drawable.home_icon_electric_adapter
                            : R.drawable.middlepage_btn_electric_adapter);
                } else if ("batteryAdapter".equals(electricState)) {
                    // On adapter with a battery, exactly 100 shows the charged icon; any other
                    // value shows the charging icon.
                    if (electricValue == BATTERY_HUNDRED_PERCENT) {
                        electricImg.setImageResource(pagePosition == 0 ? R.drawable.home_icon_electric_already
                                : R.drawable.middlepage_btn_electric_already);
                    } else {
                        electricImg.setImageResource(pagePosition == 0 ? R.drawable.home_icon_electric_charge : R.drawable.middlepage_btn_electric_charge);
                    }
                } else {
                    electricImg.setImageResource(pagePosition == 0 ? R.drawable.home_icon_electric_warning_n : R.drawable.middlepage_btn_electric_warning_n);
                }
            } else if (electricValue == -1) {
                electricImg.setImageResource(pagePosition == 0 ? R.drawable.home_icon_electric_warning_n : R.drawable.middlepage_btn_electric_warning_n);
            } else if (100 >= electricValue && electricValue >= 80) {
                electricImg.setImageResource(pagePosition == 0 ? R.drawable.home_icon_electric_more : R.drawable.middlepage_btn_electric_more);
            } else if (80 > electricValue && electricValue >= 20) {
                electricImg.setImageResource(pagePosition == 0 ? R.drawable.home_icon_electric_normal : R.drawable.middlepage_btn_electric_normal);
            } else if (20 > electricValue && electricValue >= 0) {
                electricImg.setImageResource(pagePosition == 0 ? R.drawable.home_icon_electric_less : R.drawable.middlepage_btn_electric_less);
            } else {
                electricImg.setImageResource(pagePosition == 0 ? R.drawable.home_icon_electric_warning_n : R.drawable.middlepage_btn_electric_warning_n);
            }
        }
    }

    public static void setDoorLockIcon(ImageView iv, String onlineStatus, String lockState) {
        iv.setVisibility(View.VISIBLE);
        // An offline device shows the disabled warning whatever its lock state. Lock names are
        // matched case-sensitively against DHDevice.LockState, and an empty or unknown state shows
        // the normal warning icon.
        boolean isOffline = "offline".equalsIgnoreCase(onlineStatus);
        iv.setEnabled(!isOffline);
        if (isOffline) {
            iv.setImageResource(R.drawable.home_icon_door_warning_d);
        } else if (TextUtils.isEmpty(lockState)) {
            iv.setImageResource(R.drawable.home_icon_door_warning_n);
        } else if (DHDevice.LockState.beClosed.name().equals(lockState)) {
            iv.setImageResource(R.drawable.home_icon_door_locked);
        } else if (DHDevice.LockState.notClosed.name().equals(lockState)) {
            iv.setImageResource(R.drawable.home_icon_door_unlocked);
        } else if (DHDevice.LockState.falseLock.name().equals(lockState)) {
            iv.setImageResource(R.drawable.home_icon_door_lock);
        } else if (DHDevice.LockState.antiLock.name().equals(lockState)) {
            iv.setImageResource(R.drawable.home_icon_door_antilock);
        } else {
            iv.setImageResource(R.drawable.home_icon_door_warning_n);
        }
    }

    public static void setWifiSignalIcon(ImageView imageView, String linkEnable, String signal, String onlineStatus, int pagePos) {
        int resId;
        imageView.setVisibility(View.VISIBLE);
        // The order of checks is offline first, then a link flag other than "exist" (compared
        // case-insensitively), then the signal level.
        boolean netStateFlag = "offline".equalsIgnoreCase(onlineStatus);
        boolean linkEnableFlag = DHDevice.LinkEnable.exist.name().equalsIgnoreCase(linkEnable);
        imageView.setEnabled(!netStateFlag);
        // Offline Wi-Fi icons are also dimmed to half opacity.
        imageView.setAlpha(netStateFlag ? 0.5f : 1f);
        if (netStateFlag) {
            resId = pagePos == 0
                    ? R.drawable.home_icon_wifi_warning_d
                    : R.drawable.middlepage_btn_wifi_warning_d;
        } else if (!linkEnableFlag) {
            resId = pagePos == 0 ? R.drawable.home_icon_wifi_nonetwork
                    : R.drawable.middlepage_btn_wifi_nonetwork;
        } else {
            // The level is switched on as a string, so signal must be non-null here: a string
            // switch on null throws NullPointerException. "0"–"1" maps to less, "2"–"3" to normal,
            // "4"–"5" to more, and any other text to the warning icon.
            switch (signal) {
                case "0":
                case "1":
                    resId = pagePos == 0
                            ? R.drawable.home_icon_wifi_less
                            : R.drawable.middlepage_btn_wifi_less;
                    break;
                case "2":
                case "3":
                    resId = pagePos == 0
                            ? R.drawable.home_icon_wifi_normal
                            : R.drawable.middlepage_btn_wifi_normal;
                    break;
                case "4":
                case "5":
                    resId = pagePos == 0
                            ? R.drawable.home_icon_wifi_more
                            : R.drawable.middlepage_btn_wifi_more;
                    break;
                default:
                    resId = pagePos == 0
                            ? R.drawable.home_icon_wifi_warning_n
                            : R.drawable.middlepage_btn_wifi_warning_n;
                    break;
            }
        }
        imageView.setImageResource(resId);
    }

    public static void setGatewaySignalIcon(ImageView imageView, boolean hasSIM, String signal, String onlineStatus) {
        int resId;
        imageView.setVisibility(View.VISIBLE);
        boolean netStateFlag = "offline".equalsIgnoreCase(onlineStatus);
        imageView.setEnabled(!netStateFlag);
        imageView.setAlpha(netStateFlag ? 0.5f : 1f);
        // A missing SIM is checked before offline, so a SIM-less offline gateway still shows the
        // no-SIM icon, only dimmed.
        if (!hasSIM) {
            resId = R.drawable.middlepage_gatewaybtn_nosim;
        } else if (netStateFlag) {
            resId = R.drawable.middlepage_gatewaybtn_warning;
        } else {
            // This branch is reached only with a SIM and online, and signal must be non-null for
            // the string switch. "2"–"3" maps to normal, "4"–"5" to more, and "0", "1" or any
            // other text to less.
            switch (signal) {
                case "2":
                case "3":
                    resId = R.drawable.middlepage_gatewaybtn_signal_normal;
                    break;
                case "4":
                case "5":
                    resId = R.drawable.middlepage_gatewaybtn_signal_more;
                    break;
                default:
                    resId = R.drawable.middlepage_gatewaybtn_signal_less;
                    break;
            }
        }
        imageView.setImageResource(resId);
    }

    public static void playChannels(List<DHChannel> channelList) {
        Bundle bundle = new Bundle();
        ArrayList<String> paramList = new ArrayList<>();
        // stream type handed to the player: 4 by default, 1 once a shared channel is met
        int stream = 4;
        for (DHChannel channel : channelList) {
            if (channel.isShared()) {
                stream = 1;
            }
            // One key is built per channel from its own device id, in list order, so the player
            // receives the channels in the order given.
            String channelInfo = DeviceStateChecker.buildChannelKey(channel.getDeviceId(), channel.getChannelId(), stream);
            paramList.add(channelInfo);
        }
        bundle.putStringArrayList("CHANNEL_UUID_ARRAY", paramList);
        bundle.putBoolean("IS_VIDEO_ONLINE", true);
        // greenChannel skips ARouter interceptors for this jump, and the player reads
        // CHANNEL_UUID_ARRAY and IS_VIDEO_ONLINE from the bundle.
        ARouter.getInstance().build("/playModule/activity/MediaPlayActivity")
                .with(bundle).greenChannel()
                .navigation();
    }

    public static void openLivePlayer(final DHDevice dhDevice, int channelId, boolean shareFlag) {
        Bundle bundle = new Bundle();
        List<DHChannel> channelList = dhDevice.getChannels();
        DHChannel playChannel = null;
        // A channelId of -1 means no specific channel, so the first channel is chosen. With -1 and
        // an empty list, the loop below finds nothing and the player is not opened.
        if (channelId == -1 && channelList.size() > 0) {
            playChannel = channelList.get(0);
        } else {
            for (DHChannel channel : channelList) {
                // Ids are compared as text, case-insensitively, with the int turned into a string
                // by concatenation; for example, 2 matches channel id "2".
                if (channel.getChannelId().equalsIgnoreCase(channelId + "")) {
                    playChannel = channel;
                    break;
                }
            }
        }
        if (playChannel != null) {
            // The stream value is 4 for a channel the user owns and 1 when the channel is shared,
            // decided from the chosen channel's own flag.
            int stream = !playChannel.isShared() ? 4 : 1;
            // A single-channel device, or an explicit channel id, sends only CHANNEL_UUID. Only
            // channelId -1 on a multi-channel device sends every channel, each with its own stream
            // value, as CHANNEL_UUID_ARRAY.
            if (channelList.size() == 1 || channelId != -1) {
                String channelInfo = DeviceStateChecker.buildChannelKey(dhDevice.getDeviceId(), playChannel.getChannelId(), stream);
                bundle.putString("CHANNEL_UUID", channelInfo);
            } else {
                ArrayList<String> paramList = new ArrayList<>();
                for (DHChannel channel : channelList) {
                    stream = !channel.isShared() ? 4 : 1;
                    String channelInfo = DeviceStateChecker.buildChannelKey(dhDevice.getDeviceId(), channel.getChannelId(), stream);
                    paramList.add(channelInfo);
                }
                bundle.putStringArrayList("CHANNEL_UUID_ARRAY", paramList);
            }
            bundle.putBoolean("IS_VIDEO_ONLINE", true);
            // shareFlag is passed through unchanged for the player to read as is_go_live_share.
            bundle.putBoolean("is_go_live_share", shareFlag);
            ARouter.getInstance().build("/playModule/activity/MediaPlayActivity")
                    .with(bundle).greenChannel()
                    .navigation();
        }
    }

    public static void openAddDevice(String sn) {
        // Without a serial the add-device screen opens blank; with one it is prefilled through
        // device_param, with hub_pair_param set to false.
        if (TextUtils.isEmpty(sn)) {
            ARouter.getInstance().build("/DeviceAddModule/activity/DeviceAddActivity")
                    .navigation();
        } else {
            ARouter.getInstance().build("/DeviceAddModule/activity/DeviceAddActivity")
                    .withString("device_param", sn)
                    .withBoolean("hub_pair_param", false)
                    .navigation();
        }
    }

    public static boolean canAddMoreItems(DHDevice device) {
        // Adding is refused once a gateway's accessory list or a base station's channel list
        // reaches MAX_ADD_COUNT. Null lists, smaller counts and other device types allow adding;
        // for example, a gateway with 32 accessories gives false and one with 31 gives true.
        if (DeviceCapabilityUtils.isGatewayDevice(device) && device.getAps() != null && device.getAps().size() >= MAX_ADD_COUNT) {
            return false;
        }
        if (DeviceStateChecker.isBaseStation(device) && device.getChannels() != null && device.getChannels().size() >= MAX_ADD_COUNT) {
            return false;
        }
        return true;
    }

    public static boolean isLegacyDevice(DHDevice dhDevice) {
        return DeviceCapabilityUtils.isLegacyDevice(dhDevice);
    }

    public static boolean supportsElectricInfo(DHDevice dhDevice, DeviceDetailInfo deviceDetailInfo) {
        boolean baseStation = DeviceStateChecker.isBaseStation(dhDevice);
        boolean k5Device = DeviceStateChecker.isK5Device(dhDevice);
        // A null model name blocks only the doorbell and ElecInfo checks; base stations and K5
        // devices still qualify. The ElecInfo check also needs non-null detail and accessory info.
        boolean supportsAbility = dhDevice.getDeviceModelName() != null && (DeviceStateChecker.isDoorbellModel(dhDevice) || (null != deviceDetailInfo && null != deviceDetailInfo.getApInfo() && deviceDetailInfo.getApInfo().hasAbility("ElecInfo")));
        return baseStation || supportsAbility || k5Device;
    }

    public static boolean supportsElectricInList(DHDevice dhDevice, DHChannel dhChannel, ListMode listMode) {
        boolean supportsAbility;
        // In channel mode a base station always shows the electric state, and doorbell or K5
        // devices with a model name show it in either mode.
        boolean baseStationAndK5 = listMode == ListMode.CHANNEL && DeviceStateChecker.isBaseStation(dhDevice);
        if (!baseStationAndK5 && dhDevice.getDeviceModelName() != null && (DeviceStateChecker.isDoorbellModel(dhDevice) || DeviceStateChecker.isK5Device(dhDevice))) {
            baseStationAndK5 = true;
        }
        if (baseStationAndK5) {
            supportsAbility = true;
        } else if (listMode == ListMode.CHANNEL) {
            supportsAbility = dhChannel != null && dhChannel.hasAbility("Electric");
        } else {
            supportsAbility = listMode == ListMode.DEVICE && dhDevice.hasAbility("Electric");
        }
        return supportsAbility;
    }

    public static boolean supportsDlocs(DHDevice dhDevice) {
        // A null device reports no DLOCS ability rather than failing.
        boolean supportsAbility = dhDevice != null && dhDevice.hasAbility("DLOCS");
        return supportsAbility;
    }

    public static boolean isDoorbellLike(DHDevice dhDevice, DeviceDetailInfo deviceDetailInfo) {
        // Detail info must be non-null; then a base station, or a model name containing "Doorbell"
        // (case-sensitive), counts as doorbell-like.
        boolean doorbellLike = deviceDetailInfo != null && (DeviceStateChecker.isBaseStation(dhDevice)
                || dhDevice.getDeviceModelName() != null && dhDevice.getDeviceModelName().contains("Doorbell"));
        return doorbellLike;
    }

    public static boolean supportsWifiInList(DHDevice dhDevice, DHChannel dhChannel, ListMode listMode) {
        boolean baseStationAndK5 = listMode == ListMode.CHANNEL && DeviceStateChecker.isBaseStation(dhDevice);
        // This works like supportsElectricInList, but K5 devices are not included here and the
        // doorbell test is only a "Doorbell" substring in the model name.
        if (!baseStationAndK5 && dhDevice.getDeviceModelName() != null && (dhDevice.getDeviceModelName().contains("Doorbell"))) {
            baseStationAndK5 = true;
        }
        if (baseStationAndK5) {
            return true;
        }
        if (listMode == ListMode.CHANNEL) {
            return dhChannel != null && dhChannel.hasAbility("WIFI");
        } else if (listMode == ListMode.DEVICE) {
            return dhDevice.hasAbility("WIFI");
        }
        // This is reached only when listMode is null and the device is not a doorbell.
        return false;
    }

    public static String joinApIds(List<DHAp> dhAps) {
        StringBuilder apIds = new StringBuilder();
        // The running index is compared with the list size to add commas only between items. For
        // example, ids 1, 2, 3 give "1,2,3", one item gives no comma, and an empty list gives "".
        int index = 0;
        for (DHAp dhAp : dhAps) {
            index++;
            apIds.append(dhAp.getApId());
            if (index < dhAps.size()) {
                apIds.append(",");
            }
        }

        return apIds.toString();
    }

    public static String joinChannelIds(List<DHChannel> channels) {
        StringBuilder builder = new StringBuilder();
        // Channel ids are joined the same way as joinApIds, in list order with no trailing comma.
        int index = 0;
        for (DHChannel channel : channels) {
            index++;
            builder.append(channel.getChannelId());
            if (index < channels.size()) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    public static DisplayImageOptions.Builder createDefaultImageOptionsBuilder() {
        // The builder is returned unbuilt so callers can add settings before build(). Its defaults
        // match the advert options but use default_bg as the loading, failure and empty-URI image.
        return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.default_bg).showImageOnLoading(R.drawable.default_bg).considerExifParams(true).imageScaleType(ImageScaleType.NONE).showImageForEmptyUri(R.drawable.default_bg);
    }

    /** The detail page's scene-mode button: the gateway's mode, dimmed when it cannot be changed. */
    public static void showModeButton(TextView modeButton, boolean enabled, String sceneMode, Context context) {
        // Any scene mode other than Home or Away, null included and matched case-insensitively,
        // shows the disarm label.
        int name = R.string.mobile_common_mode_disalarm;
        if (DHDevice.SceneMode.Home.name().equalsIgnoreCase(sceneMode)) {
            name = R.string.mobile_common_mode_at_home;
        } else if (DHDevice.SceneMode.Away.name().equalsIgnoreCase(sceneMode)) {
            name = R.string.mobile_common_mode_leave_home;
        }
        modeButton.setText(context.getString(name));
        modeButton.setEnabled(enabled);
        // A disabled button is also dimmed to half opacity.
        modeButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /** The detail page's SIM state: no SIM, or the signal of its intensity (0 to 5); offline dims it. */
    public static void updateSimState(TextView textView, boolean hasSim, String intensity, String onlineStatus, Context context) {
        textView.setVisibility(View.VISIBLE);
        boolean isOffline = "offline".equalsIgnoreCase(onlineStatus);
        textView.setEnabled(!isOffline);
        textView.setAlpha(isOffline ? 0.5f : 1.0f);
        // With a SIM, the intensity text is appended directly after the tip with no separator.
        // Without a SIM, the no-SIM tip is shown and intensity is ignored.
        textView.setText(hasSim ? context.getString(R.string.device_signal_common_tip) + intensity
                : context.getString(R.string.device_netaccess_no_simcard_tip));
    }
}
