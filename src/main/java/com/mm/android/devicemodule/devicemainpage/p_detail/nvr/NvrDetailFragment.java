/*
 * Sets the detail page's feature panels for an NVR. Only alarm and audio talk can be on, each
 * decided by one named ability of the presenter's device. Siren, scene mode and device status are
 * always off.
 */
package com.mm.android.devicemodule.devicemainpage.p_detail.nvr;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemainpage.contract.detail.DeviceMidPresenter;
import com.mm.android.devicemodule.devicemainpage.p_detail.base.BaseDetailMidFragment;
import com.mm.android.mobilecommon.entity.device.DHDevice;

public class NvrDetailFragment<T extends DeviceMidPresenter> extends BaseDetailMidFragment<T> {
    /**
     * Stores the device in the arguments under the same "DEVICE_INFO" key that the other detail
     * fragments use.
     */
    public static NvrDetailFragment newInstance(DHDevice deviceInfo) {
        NvrDetailFragment fragment = new NvrDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_INFO", deviceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean isSupportAlarm() {
        // For NVRs the alarm panel depends on the "AX" ability, not on SLAlarm.
        if(((DeviceMidPresenter)presenter).getDevice().hasAbility("AX")){
            return true;
        }
        return false;
    }

    @Override
    public boolean isSupportAudioTalk() {
        if(((DeviceMidPresenter)presenter).getDevice().hasAbility("AudioTalk")){
            return true;
        }
        return false;
    }

    /**
     * Siren, scene mode and device status below return false for every NVR device.
     */
    @Override
    public boolean isSupportSiren() {
        return false;
    }

    @Override
    public boolean isSupportSceneMode() {
        return false;
    }

    @Override
    public boolean isSupportDeviceStatus() {
        return false;
    }

}
