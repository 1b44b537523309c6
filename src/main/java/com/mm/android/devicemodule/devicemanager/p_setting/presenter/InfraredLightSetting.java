/*
 * Switch row for a channel's infrared light: the ability is checked on the channel's device, and
 * the "infrared-light" function is read and set for that channel.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.mobilecommon.entity.device.DHChannel;

/**
 * Switch row for the infrared light of a channel (ability "InfraredLight").
 */
public class InfraredLightSetting<T extends DeviceSettingContract.DeviceSettingView> extends SwitchSetting<T> {

    public InfraredLightSetting(T view, DHChannel channel) {
        super(view, channel.getDhDevice(), channel.getChannelId(), "InfraredLight", "infrared-light", R.string.device_manager_infrared_light);
    }
}
