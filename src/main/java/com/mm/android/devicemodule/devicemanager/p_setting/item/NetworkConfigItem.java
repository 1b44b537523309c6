package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_networkconfig.DeviceWifiPasswordActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The Wi-Fi row of an own device on Wi-Fi: the network it is on; it opens that network's password page.
 */
public class NetworkConfigItem<T extends IBaseView> extends SettingItem<T> {

    public NetworkConfigItem(T view, DHChannel channel) {
        this(view, channel.getDhDevice());
    }

    public NetworkConfigItem(T view, DHDevice device) {
        super(view, new AlarmItemBuilder().setTitle(view.getContextInfo().getString(R.string.mobile_common_wifi))
                .setContent(device.getWifiSsId()).setIcon(R.drawable.dsetting_icon_ds_wifi)
                .setEnable(device.hasAbility("WIFI") && !device.isShare()
                        && DHDevice.NetworkAccessType.Wifi.name().equalsIgnoreCase(device.getNetworkAccessType()))
                .setTargetClass(DeviceWifiPasswordActivity.class).setBundle(wifiBundle(device)));
    }

    /** The password page of the network the device is on. */
    private static Bundle wifiBundle(DHDevice device) {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", device.getDeviceId());
        bundle.putString("DEVICE_WIFI_SSID", device.getWifiSsId());
        return bundle;
    }
}
