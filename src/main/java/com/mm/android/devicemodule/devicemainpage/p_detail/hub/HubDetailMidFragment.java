/*
 * Sets the detail page's feature panels for a hub. Alarm, talk, siren and scene mode each follow
 * one named ability of the presenter's device, and the device status area is always off.
 * newInstance stores the device under "DEVICE_INFO" in the arguments.
 */
package com.mm.android.devicemodule.devicemainpage.p_detail.hub;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemainpage.contract.detail.DeviceMidPresenter;
import com.mm.android.devicemodule.devicemainpage.p_detail.base.BaseDetailMidFragment;
import com.mm.android.mobilecommon.entity.device.DHDevice;

public class HubDetailMidFragment<T extends DeviceMidPresenter> extends BaseDetailMidFragment<T> {
    /**
     * Serializes the device into the arguments bundle so it is available once the fragment is
     * created.
     */
    public static HubDetailMidFragment newInstance(DHDevice deviceInfo) {
        HubDetailMidFragment fragment = new HubDetailMidFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_INFO", deviceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean isSupportAlarm() {
        // Hubs use the same SLAlarm ability as gateways but have no G1 model exception.
        return ((DeviceMidPresenter)presenter).getDevice().hasAbility("SLAlarm");
    }

    @Override
    public boolean isSupportAudioTalk() {
        return ((DeviceMidPresenter)presenter).getDevice().hasAbility("AudioTalk");
    }

    @Override
    public boolean isSupportSiren() {
        return ((DeviceMidPresenter)presenter).getDevice().hasAbility("Siren");
    }

    @Override
    public boolean isSupportSceneMode() {
        return ((DeviceMidPresenter)presenter).getDevice().hasAbility("SceneMode");
    }

    /**
     * Hubs never show SIMCA, WIFI or battery status, whatever abilities the device reports.
     */
    @Override
    public boolean isSupportDeviceStatus() {
        return false;
    }
}
