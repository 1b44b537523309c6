/*
 * Detail fragment whose alarm, siren, scene mode and network flags are fixed at false, leaving
 * audio talk as the only flag read from the device's abilities.
 */
package com.mm.android.devicemodule.devicemainpage.p_detail.audio;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemainpage.contract.DeviceDetailFragmentContract;
import com.mm.android.devicemodule.devicemainpage.p_detail.base.BaseDeviceDetailFragment;
import com.mm.android.mobilecommon.entity.device.DHDevice;

public class AudioDeviceDetailFragment<T extends DeviceDetailFragmentContract.Presenter> extends BaseDeviceDetailFragment<T> {
    /**
     * Stores the device under DEVICE_INFO in the arguments bundle, which the framework restores
     * when it recreates the fragment.
     */
    public static AudioDeviceDetailFragment newInstance(DHDevice device) {
        AudioDeviceDetailFragment fragment = new AudioDeviceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_INFO",device);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public boolean hasAlarm() {
       return false;
    }

    @Override
    public boolean hasAudioTalk() {
       // Expects the presenter to hold a device; with none, this call throws NullPointerException.
       return ((DeviceDetailFragmentContract.Presenter)presenter).getDevice().hasAbility("AudioTalk");
    }

    @Override
    public boolean hasSiren() {
        return false;
    }

    @Override
    public boolean hasSceneMode() {
        return false;
    }

    @Override
    public boolean hasNetwork() {
        return false;
    }
}
