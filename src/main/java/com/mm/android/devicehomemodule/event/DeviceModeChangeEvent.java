package com.mm.android.devicehomemodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * The home list's display mode changed: the bundle's DeviceHomeHelper.KEY_DEVICE_MODE holds the
 * new DeviceMode type.
 */
public class DeviceModeChangeEvent extends BaseEvent {
    public static final String MODE_CHANGE_ACTION = "device_home_mode_change";

    private Bundle bundle;

    public DeviceModeChangeEvent(String code) {
        super(code);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
