/*
 * Builds the cellular row of a device's settings page as an AlarmItemBuilder, which the
 * SettingItem constructor copies into its row. The row shows the reported signal type. A tap opens
 * the common sub page in carrier mode, with the device and that signal in its bundle. The row is
 * shown only for a network-signal device the user owns outright, and can be tapped only while the
 * device is online.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.CommonSubPageActivity;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The cellular row of a device with a SIM card: its signal as last reported; opens its carrier
 * page.
 */
public class CarrierSettingItem<T extends IBaseView> extends SettingItem<T> {

    public CarrierSettingItem(T view, DHDevice device) {
        super(view, builder(view, device));
    }

    private static AlarmItemBuilder builder(IBaseView view, DHDevice device) {
        // A device with no signal report gets an empty string as its content and bundle value
        // rather than a null.
        String signal = device.getNetworkSignal() == null ? "" : device.getNetworkSignal().getType();
        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", CommonSubPageActivity.SUB_PAGE_CARRIER);
        bundle.putSerializable("DHDEVICE_INFO", device);
        bundle.putString("CARRIER_SIGNAL_VALUE", signal);
        return new AlarmItemBuilder().setTitle(view.getContextInfo().getString(R.string.mobile_common_cellular)).setContent(signal)
                .setTargetClass(CommonSubPageActivity.class).setBundle(bundle).setIcon(R.drawable.dsetting_icon_ds_network)
                .setEnable(DeviceStateChecker.isNetworkSignalDevice(device) && !device.isShare()).setClickable(!device.isOffline());
    }
}
