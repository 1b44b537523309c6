package com.mm.android.devicehomemodule.helper;

/**
 * Names and helpers of the device home page.
 */
public class DeviceHomeHelper {
    /** Preference of the list mode (a DeviceMode type), kept per user as DEVICE_MODE_KEY + "_" + user id. */
    public static final String DEVICE_MODE_KEY = "device_home_mode";

    /** What a tap on a home list item asks for. */
    public enum ClickType {
        PREVIEW, PLAY_ALL, MORE_OPTIONS, MID_DETAIL, DEV_SETTINGS, AP_SETTINGS, HELP, WIFI_STATE, POWER_STATE, SIGNAL,
        LOCK_STATE, CLOUD_STATE, SD_STATE, UPGRADE_STATE, CHILD_UNFOLD, CANCEL_ALARM, BLUETOOTH_LOCK, IOT_SET_PROpPERTIES,
        IOT_RN_INFO, CAMERA_ACTION
    }
}
