/*
 * Switch row for the device light, built either for a channel (its device's ability and its
 * channel id) or for the whole device with an empty channel id. Both check the "BreathingLight"
 * ability on the device and use the "device-light" function type.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * Switch row for the indicator light of a device (ability "BreathingLight").
 */
public class DeviceLightSetting<T extends DeviceSettingContract.DeviceSettingView> extends SwitchSetting<T> {

    public DeviceLightSetting(T view, DHChannel channel) {
        super(view, channel.getDhDevice(), channel.getChannelId(), "BreathingLight", "device-light", R.string.device_manager_device_light);
    }

    public DeviceLightSetting(T view, DHDevice device) {
        super(view, device, "", "BreathingLight", "device-light", R.string.device_manager_device_light);
    }
}
