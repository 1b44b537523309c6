package com.mm.android.devicemodule.devicemanager.helper;

/**
 * Names the device settings use.
 */
public class DeviceConstant {
    /** How a device's summer time is given: by date, by week of the month, or not at all. */
    public enum SummerTimeMode {day, week, none}

    /** How a weekly schedule is edited: workdays and weekend, every day alike, or day by day. */
    public enum PeriodSettingMode {work, common, custom}

    /** Where an SD card's formatting stands. */
    public enum FormatStatus {format, formating, formated}
}
