/*
 * Detail fragment that keeps the network section off and reads alarm, audio talk, siren and scene
 * mode from the device's ability list.
 */
package com.mm.android.devicemodule.devicemainpage.p_detail.limited;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemainpage.contract.DeviceDetailFragmentContract;
import com.mm.android.devicemodule.devicemainpage.p_detail.base.BaseDeviceDetailFragment;
import com.mm.android.mobilecommon.entity.device.DHDevice;

public class LimitedDeviceDetailFragment<T extends DeviceDetailFragmentContract.Presenter> extends BaseDeviceDetailFragment<T> {
    public static LimitedDeviceDetailFragment newInstance(DHDevice device) {
        LimitedDeviceDetailFragment fragment = new LimitedDeviceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_INFO",device);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public boolean hasAlarm() {
       // Only SLAlarm counts here, so unlike the full variant a G1 model without that ability
       // reports no alarm; a missing device throws.
       return ((DeviceDetailFragmentContract.Presenter)presenter).getDevice().hasAbility("SLAlarm");
    }

    @Override
    public boolean hasAudioTalk() {
       return ((DeviceDetailFragmentContract.Presenter)presenter).getDevice().hasAbility("AudioTalk");
    }

    @Override
    public boolean hasSiren() {
       return ((DeviceDetailFragmentContract.Presenter)presenter).getDevice().hasAbility("Siren");
    }

    @Override
    public boolean hasSceneMode() {
        return ((DeviceDetailFragmentContract.Presenter)presenter).getDevice().hasAbility("SceneMode");
    }

    @Override
    public boolean hasNetwork() {
        // Fixed at false, so for this variant the network section never depends on the SIMCA, WIFI
        // or Electric abilities.
        return false;
    }
}
