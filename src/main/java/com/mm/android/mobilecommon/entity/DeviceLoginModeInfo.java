package com.mm.android.mobilecommon.entity;

import com.mm.android.mobilecommon.entity.device.DHDeviceExtra;

import java.io.Serializable;

/**
 * One way a device may be logged in to (its place in the list, the mode) and whether the device
 * uses it.
 */
public class DeviceLoginModeInfo implements Serializable {
    private final int index;
    private final DHDeviceExtra.DeviceLoginType mode;
    private boolean checked;

    public DeviceLoginModeInfo(int index, DHDeviceExtra.DeviceLoginType mode, boolean checked) {
        this.index = index;
        this.mode = mode;
        this.checked = checked;
    }

    public int getIndex() {
        return index;
    }

    public DHDeviceExtra.DeviceLoginType getMode() {
        return mode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
