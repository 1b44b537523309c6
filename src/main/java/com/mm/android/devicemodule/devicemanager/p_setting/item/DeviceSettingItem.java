package com.mm.android.devicemodule.devicemanager.p_setting.item;

import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * A row of a setting that belongs to the whole device (deviceId) rather than to the channel: it
 * can be tapped only while the device, as the cache last saw it, is online.
 */
public class DeviceSettingItem<T extends IBaseView> extends SettingItem<T> {
    private final String deviceId;
    private final boolean clickable;

    public DeviceSettingItem(T view, AlarmItemBuilder builder, String deviceId) {
        super(view, builder);
        this.deviceId = deviceId;
        this.clickable = builder.isClickable();
        load();
    }

    @Override
    public void load() {
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
        settingItem.setEnabled(clickable && device != null && !device.isOffline());
    }
}
