package com.mm.android.devicemodule.devicemanager.helper;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.dialog.BottomMenuDialog;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.widget.CommonMenu4Lc;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;

/**
 * What the signed-in account may do with a device, what kind a device is, and what the settings
 * pages of a device show, by the device's abilities.
 */
public class DeviceHelper {

    /** The account app's user manages devices (local mode has no device management). */
    public static boolean hasPermission() {
        return UnifiedApi.getAppProvider().getAppType() == 0;
    }

    /** A device shared to this account (not its own). */
    public static boolean isSharedDevice(DHDevice device) {
        return device != null && device.isShare();
    }

    public static boolean isGateway(DHDevice device) {
        return DeviceCapabilityUtils.isGatewayDevice(device);
    }

    public static boolean isSupportTimeZone(DHDevice device) {
        return device != null && device.hasAbility("TimeZone");
    }

    public static boolean isSupportTimeFormat(DHDevice device) {
        return device != null && device.hasAbility("TimeFormat");
    }

    public static boolean isSupportTls(DHDevice device) {
        return device != null && device.hasAbility("TLS");
    }

    /** Devices that take a choice of how they may be logged in to (LoginMode ability). */
    public static boolean isSupportLoginMode(String deviceId) {
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
        return device != null && device.hasAbility("LoginMode");
    }

    /** The divider under the lights group (indicator light, sound and light alarm). */
    public static boolean showGroupDivider(DHDevice device) {
        return device != null && (device.hasAbility("BreathingLight") || DeviceCapabilityUtils.isSupportSoundLightAlarm(device));
    }

    /** The divider under the time group (time zone, time format). */
    public static boolean showSecondGroupDivider(DHDevice device) {
        return isSupportTimeZone(device) || isSupportTimeFormat(device);
    }

    /** The divider under the access group (TLS, login mode). */
    public static boolean showThirdGroupDivider(DHDevice device) {
        return isSupportTls(device) || (device != null && isSupportLoginMode(device.getDeviceId()));
    }
    /** The app runs in its local (LAN) mode, without the cloud account. */
    /** Name fields start without a suggested name in the lite mode. */
    public static boolean isNameHintDisabled() {
        return isLiteMode();
    }

    public static boolean isLiteMode() {
        return UnifiedApi.getAppProvider().getAppType() == 1;
    }

    /** The app runs with the cloud account (the opposite of the local mode). */
    public static boolean isExtendedMode() {
        return !isLiteMode();
    }

    public static boolean isDoorLock(DHDevice device) {
        return device != null && (DHDevice.DeviceCatalog.SmartLock.name().equals(device.getCatalog())
                || DHDevice.DeviceCatalog.BluetoothLock.name().equals(device.getCatalog()));
    }

    /** A channel whose rows cannot be opened: it or its device is offline. */
    public static boolean isChannelDisabled(DHChannel channel) {
        return DeviceStateChecker.isChannelOffline(channel) || DeviceStateChecker.isDeviceOffline(channel.getDhDevice());
    }

    /** The channel plays an alert tone on alarms that the user may pick. */
    public static boolean isAlarmSoundSupported(DHChannel channel) {
        return channel != null && channel.hasAbilityInDevice("AlarmSound") && DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.configure.name());
    }

    /** The channel detects motion (its detection settings can be opened). */
    public static boolean isDefenceSettingAvailable(DHChannel channel) {
        return channel != null && (channel.hasAbilityInDevice("AlarmMD") || channel.hasAbilityInDevice("MobileDetect"));
    }

    /** The channel answers callers with a recorded voice reply. */
    public static boolean isVoiceReplySupported(DHChannel channel) {
        return channel != null && channel.hasAbilityInDevice("CustomReply") && !channel.isShared();
    }

    public static boolean hasVolumeAbility(DHDevice device) {
        return device != null && device.hasAbility("DeviceVolume");
    }

    /** Devices with nothing to notify about (a chime). */
    public static boolean isNotificationExcluded(DHDevice device) {
        return DeviceStateChecker.isChimeDevice(device);
    }

    /** Devices that cannot be shared through the cloud (not a cloud (PaaS) device). */
    public static boolean isShareExcluded(DHDevice device) {
        return device == null || device.isNonPaasDevice();
    }

    /** The page of the device cannot stay: the device is gone from the account. */
    public static boolean needHandleDeviceState(DHDevice device) {
        return device == null;
    }

    /** A device gone from the account closes its page. */
    public static void handleDeviceState(FragmentActivity activity, DHDevice device) {
        if (activity != null && needHandleDeviceState(device)) {
            activity.finish();
        }
    }

    /** Shows a menu from the bottom: title, message, the menu's buttons (and a cancel button). */
    public static void showBottomMenu(int title, String message, int icon, ArrayList<CommonMenu4Lc> menus, BottomMenuDialog dialog, FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("TITLE", title);
        args.putString("MESSAGE", message);
        args.putParcelableArrayList("BUTTON_KEY_LIST", menus);
        dialog.setArguments(args);
        dialog.setShowCancel(true);
        dialog.show(activity.getSupportFragmentManager(), "device_menu");
    }

    public interface OnDeleteListener {
        /** clearData: the device's cloud records go too. */
        void onDelete(boolean clearData);
    }

    /**
     * Asks before a device is deleted; with cloud storage in use the user picks whether its cloud
     * records are cleared, and a paid service left on the device is told of (showServiceTip).
     */
    public static void showDeleteDeviceDialog(DHDevice device, boolean hasStorageService, boolean hasExtraService, boolean showServiceTip,
                                              final OnDeleteListener listener, FragmentActivity activity) {
        if (device == null || activity == null) {
            return;
        }
        ArrayList<CommonMenu4Lc> menus = new ArrayList<>();
        if (hasStorageService) {
            menus.add(menu(R.string.device_manager_delete_device_and_clear_data));
        }
        menus.add(menu(R.string.device_manager_delete_device));
        BottomMenuDialog dialog = new BottomMenuDialog();
        dialog.setMenuListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(CommonMenu4Lc menu) {
                if (menu.getStringId() == R.string.device_manager_delete_device_and_clear_data) {
                    listener.onDelete(true);
                } else if (menu.getStringId() == R.string.device_manager_delete_device) {
                    listener.onDelete(false);
                }
            }
        });
        int message = hasStorageService ? R.string.device_manager_delete_storage_device
                : hasExtraService && showServiceTip ? R.string.device_manager_delete_service_device : R.string.device_manager_delete_device_no_use;
        showBottomMenu(R.string.device_manager_is_delete_device, activity.getString(message), -1, menus, dialog, activity);
    }

    private static CommonMenu4Lc menu(int text) {
        CommonMenu4Lc menu = new CommonMenu4Lc();
        menu.setStringId(text);
        menu.setTextAppearance(R.style.TextAppearance_17sp_lc_red);
        menu.setDrawId(R.drawable.device_manager_grey_line_btn);
        return menu;
    }

    /** Whether the night vision page leaves out its infrared light row (this edition shows it). */
    public static boolean isInfraredLightHidden() {
        return false;
    }
}
