package com.mm.android.devicemodule.devicemanager.helper;

import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * What the signed-in account may do with a device, what kind a device is, and what the settings
 * pages of a device show, by the device's abilities.
 */
public class DeviceHelper {

    /** The account app's user manages devices (local mode has no device management). */
    public static boolean hasPermission() {
        return UnifiedApi.getAppProvider().getAppType() == 0;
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

    /** Whether the night vision page leaves out its infrared light row (this edition shows it). */
    public static boolean isInfraredLightHidden() {
        return false;
    }
}
