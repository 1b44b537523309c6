/*
 * Switch row for the prompt sounds, checked against the channel's device ability and read and set
 * as the "play-sound" function of that channel.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.mobilecommon.entity.device.DHChannel;

/**
 * Switch row for the prompt sounds of a device (ability "PlaySound").
 */
public class PlaySoundSetting<T extends DeviceSettingContract.DeviceSettingView> extends SwitchSetting<T> {

    public PlaySoundSetting(T view, DHChannel channel) {
        super(view, channel.getDhDevice(), channel.getChannelId(), "PlaySound", "play-sound", R.string.device_manager_play_sound);
    }
}
