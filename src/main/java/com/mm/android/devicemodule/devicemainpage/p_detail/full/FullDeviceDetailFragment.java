/*
 * Detail fragment whose section flags are all read from the presenter's current device on each
 * call. Alarm has its own null guard and a model-name shortcut, and network is an OR of three
 * abilities. Each of the other flags tests a single ability string.
 */
package com.mm.android.devicemodule.devicemainpage.p_detail.full;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemainpage.contract.DeviceDetailFragmentContract;
import com.mm.android.devicemodule.devicemainpage.p_detail.base.BaseDeviceDetailFragment;
import com.mm.android.mobilecommon.entity.device.DHDevice;

public class FullDeviceDetailFragment<T extends DeviceDetailFragmentContract.Presenter> extends BaseDeviceDetailFragment<T> {
    public static FullDeviceDetailFragment newInstance(DHDevice device) {
        FullDeviceDetailFragment fragment = new FullDeviceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_INFO",device);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public boolean hasAlarm() {
        // Only hasAlarm checks for a missing device; the other flags here call hasAbility on it
        // directly and throw if it is null.
        if (((DeviceDetailFragmentContract.Presenter)presenter).getDevice() == null){
            return  false;
        }
        // G1 models count as alarm capable regardless of the ability list
        return   ((DeviceDetailFragmentContract.Presenter)presenter).getDevice().getDeviceModelName() != null && ((DeviceDetailFragmentContract.Presenter)presenter).getDevice().getDeviceModelName().contains("G1")? true : ((DeviceDetailFragmentContract.Presenter)presenter).getDevice().hasAbility("SLAlarm");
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
       // The checks stop at the first ability present. For example, a device with WIFI but no
       // SIMCA returns true after two lookups and never asks for Electric.
       return ((DeviceDetailFragmentContract.Presenter)presenter).getDevice().hasAbility("SIMCA")||((DeviceDetailFragmentContract.Presenter)presenter).getDevice().hasAbility("WIFI")||((DeviceDetailFragmentContract.Presenter)presenter).getDevice().hasAbility("Electric");
    }
}
