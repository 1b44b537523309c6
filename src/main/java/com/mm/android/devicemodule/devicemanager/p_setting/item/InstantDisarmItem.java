package com.mm.android.devicemodule.devicemanager.p_setting.item;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SwitchSetting;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The switch of a gateway that disarms at once (without the exit delay), on the device.
 */
public class InstantDisarmItem<T extends DeviceSettingContract.DeviceSettingView> extends SwitchSetting<T> {

    public InstantDisarmItem(T view, DHDevice device) {
        super(view, device, "", "InstantDisarm", "instant-disarm", R.string.device_manager_instant_disarm);
    }
}
