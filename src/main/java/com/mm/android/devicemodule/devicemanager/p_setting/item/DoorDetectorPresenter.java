package com.mm.android.devicemodule.devicemanager.p_setting.item;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SwitchSetting;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHAp;

/**
 * The door contact switch of a door or window sensor (whether an opened door alarms), on its
 * gateway.
 */
public class DoorDetectorPresenter<T extends DeviceSettingContract.DeviceSettingView> extends SwitchSetting<T> {

    public DoorDetectorPresenter(T view, DHAp ap) {
        super(view, DHAp.ApType.Magnetomer.name().equalsIgnoreCase(ap.getApType()) && !ap.isShared() && !DeviceStateChecker.isApOffline(ap),
                ap.getDeviceId(), ap.getApId(), "door-detector", R.string.device_manager_door_detector);
    }
}
