package com.mm.android.mobilecommon.common;

/**
 * Kinds the device pages hand to one another (stored by ordinal in bundles).
 */
public class Constants {
    /** Which part of a device's settings to open. */
    public enum DeviceSettingType {
        DEV_SETTING, DEV_CLOUD_STORAGE, DEV_CLOUD_UPGRADE, DEV_LINKAGE, DEV_SHARE, DEV_SHARE_RIGHT, DEV_SDCARD, DEV_NOTIFICATION, DEV_ALARM_SUBSCRIBE
    }

    /** The child of a device a page is about. */
    public enum ChildType {
        CHANNEL, AP
    }

    /** Kinds in the device-type list of device adding. */
    public enum DeviceType {
        DEVICE, IOT
    }
}
