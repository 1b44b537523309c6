package com.mm.android.devicemodule.devicemanager.p_setting.item;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The Wi-Fi row of an own device on Wi-Fi: the network it is on.
 */
public class NetworkConfigItem<T extends IBaseView> extends SettingItem<T> {

    public NetworkConfigItem(T view, DHChannel channel) {
        this(view, channel.getDhDevice());
    }

    public NetworkConfigItem(T view, DHDevice device) {
        super(view, new AlarmItemBuilder().setTitle(view.getContextInfo().getString(R.string.mobile_common_wifi))
                .setContent(device.getWifiSsId()).setIcon(R.drawable.dsetting_icon_ds_wifi)
                .setEnable(device.hasAbility("WIFI") && !device.isShare()
                        && DHDevice.NetworkAccessType.Wifi.name().equalsIgnoreCase(device.getNetworkAccessType())));
    }
}
