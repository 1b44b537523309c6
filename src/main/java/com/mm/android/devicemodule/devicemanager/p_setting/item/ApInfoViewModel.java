package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.app.Activity;

import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The head of the settings page of a device without channels or of an accessory.
 */
public class ApInfoViewModel extends DeviceInfoViewModel {

    public ApInfoViewModel(Activity activity, DHDevice device) {
        super(activity, device.getName(), device.getDeviceModelName(), device.getDeviceId());
    }

    public ApInfoViewModel(Activity activity, DHAp ap) {
        super(activity, ap.getApName(), ap.getApType(), ap.getDeviceId());
        getArgs().putString("ap_id", ap.getApId());
    }
}
