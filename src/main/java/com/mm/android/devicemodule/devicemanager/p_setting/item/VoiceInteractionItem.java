/*
 * Builds the voice interaction row of a device and hands it to SettingItem. The row is shown only
 * for a device with the VoiceInteraction ability and can be tapped only while the device is
 * online. A tap opens the common sub page in voice interaction mode, with just the device id in
 * its bundle.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.CommonSubPageActivity;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The voice interaction row of a device that has it (ability "VoiceInteraction"); opens its page
 * (SpeechInteractionFragment: the switch, the weather place and the video message).
 */
public class VoiceInteractionItem<T extends IBaseView> extends SettingItem<T> {

    public VoiceInteractionItem(T view, DHDevice device) {
        super(view, builder(view, device));
    }

    private static AlarmItemBuilder builder(IBaseView view, DHDevice device) {
        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", CommonSubPageActivity.SUB_PAGE_VOICE_INTERACTION);
        bundle.putString("device_id", device.getDeviceId());
        // Sharing is not checked here, so a shared device with the ability still gets the row.
        return new AlarmItemBuilder().setTitle(view.getContextInfo().getString(R.string.device_manager_voice_interaction))
                .setTargetClass(CommonSubPageActivity.class).setBundle(bundle)
                .setEnable(device.hasAbility("VoiceInteraction")).setClickable(!device.isOffline());
    }
}
