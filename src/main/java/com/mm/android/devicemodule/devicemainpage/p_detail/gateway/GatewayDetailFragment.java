/*
 * Decides which feature panels the shared detail page offers for a gateway by checking named
 * abilities on the device the presenter holds. newInstance puts the device into the fragment
 * arguments under "DEVICE_INFO". Each check reads the device back through the presenter, not from
 * those arguments.
 */
package com.mm.android.devicemodule.devicemainpage.p_detail.gateway;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemainpage.contract.detail.DeviceMidPresenter;
import com.mm.android.devicemodule.devicemainpage.p_detail.base.BaseDetailMidFragment;
import com.mm.android.mobilecommon.entity.device.DHDevice;

public class GatewayDetailFragment<T extends DeviceMidPresenter> extends BaseDetailMidFragment<T> {
    /**
     * Serializes the device into a fresh Bundle before the fragment is attached.
     */
    public static GatewayDetailFragment newInstance(DHDevice deviceInfo) {
        GatewayDetailFragment fragment = new GatewayDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_INFO", deviceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns false when the presenter has no device. Otherwise it returns true for a G1 model, or
     * else when the device has the SLAlarm ability.
     */
    @Override
    public boolean isSupportAlarm() {
        // SL网关显示SL告警灯 G1 网关也显示告警灯
        if(((DeviceMidPresenter)presenter).getDevice() == null){
            return false;
        }
        // A model name that contains "G1" anywhere, such as "XG1", enables the alarm without any
        // ability check. A null model name skips this test and falls through to SLAlarm.
        if(((DeviceMidPresenter)presenter).getDevice().getDeviceModelName() != null && ((DeviceMidPresenter)presenter).getDevice().getDeviceModelName().contains("G1")){
            return true;
        }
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
     * Any one of SIMCA, WIFI or Electric is enough. The checks stop at the first ability found.
     */
    @Override
    public boolean isSupportDeviceStatus() {
        // 网关类型设备 显示SIMCA、WIFI或电量信息
        return ((DeviceMidPresenter)presenter).getDevice().hasAbility("SIMCA") ||
                ((DeviceMidPresenter)presenter).getDevice().hasAbility("WIFI") ||
                ((DeviceMidPresenter)presenter).getDevice().hasAbility("Electric");
    }
}
