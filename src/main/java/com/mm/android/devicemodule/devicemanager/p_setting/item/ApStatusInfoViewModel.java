/*
 * Turns the offline state of a channel, device or accessory into a localized online or offline
 * text. Each public constructor asks DeviceStateChecker about its kind and passes the result to
 * the private one, which resolves the string once. getStatus returns that fixed text.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.app.Activity;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The state line under a settings page's head: whether the channel (device, accessory) is online.
 */
public class ApStatusInfoViewModel {
    private final String status;

    public ApStatusInfoViewModel(Activity activity, DHChannel channel) {
        this(activity, DeviceStateChecker.isChannelOffline(channel));
    }

    public ApStatusInfoViewModel(Activity activity, DHDevice device) {
        this(activity, DeviceStateChecker.isDeviceOffline(device));
    }

    public ApStatusInfoViewModel(Activity activity, DHAp ap) {
        this(activity, DeviceStateChecker.isApOffline(ap));
    }

    private ApStatusInfoViewModel(Activity activity, boolean offline) {
        // The text is fixed at construction, so a later state change needs a new instance.
        status = activity.getString(offline ? R.string.device_manager_offline : R.string.device_manager_online);
    }

    public String getStatus() {
        return status;
    }

    /**
     * Does nothing, since the object holds nothing to release.
     */
    public void onDestroy() {
    }
}
