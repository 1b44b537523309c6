package com.mm.android.devicehomemodule.constract;

/**
 * How the home list shows devices: large cards or small ones; the type is what the preferences
 * keep (DeviceHomeHelper.DEVICE_MODE_KEY).
 */
public enum DeviceMode {
    LARGE_DEVICE(0), SMALL_DEVICE(1);

    private final int deviceModeType;

    DeviceMode(int deviceModeType) {
        this.deviceModeType = deviceModeType;
    }

    public int getDeviceModeType() {
        return deviceModeType;
    }
}
