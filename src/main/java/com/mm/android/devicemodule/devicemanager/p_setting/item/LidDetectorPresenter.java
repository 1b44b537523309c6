/*
 * Creates the tamper alarm switch of an accessory, handing SwitchSetting the gateway's device id,
 * the accessory id and the "lid-detector" key. The flag it passes first is true only for an
 * accessory with the Tamper ability that is neither shared nor offline.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SwitchSetting;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHAp;

/**
 * The tamper (lid opened) alarm switch of an accessory, on its gateway.
 */
public class LidDetectorPresenter<T extends DeviceSettingContract.DeviceSettingView> extends SwitchSetting<T> {

    public LidDetectorPresenter(T view, DHAp ap) {
        super(view, ap.hasAbility("Tamper") && !ap.isShared() && !DeviceStateChecker.isApOffline(ap), ap.getDeviceId(), ap.getApId(),
                "lid-detector", R.string.device_manager_lid_detector);
    }
}
