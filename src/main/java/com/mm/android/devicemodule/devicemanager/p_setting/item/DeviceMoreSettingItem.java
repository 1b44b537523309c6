/*
 * Builds the "more settings" row of a device without channels and hands it to SettingItem, which
 * shows an arrow because a target class is set. A tap opens the generic single-fragment activity,
 * which is told by class name in its bundle which fragment to host, and the device is passed
 * alongside. The row is hidden for a device shared with the user.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.os.Bundle;

import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_moresetting.DeviceNoChannelMoreSettingFragment;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The "more settings" row of a device without channels: opens its more settings page.
 */
public class DeviceMoreSettingItem<T extends IBaseView> extends SettingItem<T> {

    public DeviceMoreSettingItem(T view, DHDevice device) {
        super(view, builder(view, device));
    }

    private static AlarmItemBuilder builder(IBaseView view, DHDevice device) {
        Bundle bundle = new Bundle();
        bundle.putString(BaseSingleFragmentActivity.CLASS_NAME, DeviceNoChannelMoreSettingFragment.class.getName());
        bundle.putSerializable("DHDEVICE_INFO", device);
        return new AlarmItemBuilder().setTitle(view.getContextInfo().getString(R.string.device_manager_more_setting))
                .setTargetClass(BaseSingleFragmentActivity.class).setBundle(bundle).setEnable(!device.isShare());
    }
}
