/*
 * Gives SwitchSetting a fixed set of arguments for a voice interaction row; all loading and
 * toggling comes from SwitchSetting.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * Switch row for the voice interaction of a device (ability "VoiceInteraction").
 */
public class VoiceInteractionSetting<T extends DeviceSettingContract.DeviceSettingView> extends SwitchSetting<T> {

    public VoiceInteractionSetting(T view, DHDevice device) {
        // "voice-interaction" is the same function name that SpeechInteractionViewModel reads and
        // writes; the meaning of each argument is set by SwitchSetting.
        super(view, device, "", "VoiceInteraction", "voice-interaction", R.string.device_manager_voice_interaction);
    }
}
