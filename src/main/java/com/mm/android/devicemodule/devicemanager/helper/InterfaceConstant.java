package com.mm.android.devicemodule.devicemanager.helper;

/**
 * Names of the device settings' values as the device gives them.
 */
public class InterfaceConstant {
    /** The days of a weekly schedule, in the order the pages list them. */
    public enum Period {Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday}

    /** The light levels of a linkage white light. */
    public enum GearType {bright}

    /** The streams a device can record: the main stream and the sub stream (extra1). */
    public enum RecordStreamType {main, extra1}
}
