package com.mm.android.devicemodule.devicemanager.helper;

/**
 * Names the device settings use.
 */
public class DeviceConstant {
    /** How a device's summer time is given: by date, by week of the month, or not at all. */
    public enum SummerTimeMode {day, week, none}
}
