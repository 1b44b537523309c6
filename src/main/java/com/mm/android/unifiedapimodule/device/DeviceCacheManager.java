package com.mm.android.unifiedapimodule.device;

import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHChannelExtra;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHDeviceExtra;
import com.mm.android.mobilecommon.entity.device.DHIot;

import java.util.List;

/**
 * The account's devices, channels, accessories and IoT products as last fetched from the cloud
 * (DeviceProvider fills it). Lookups answer null for an id it does not hold.
 */
public interface DeviceCacheManager {
    DHDevice getDevice(String deviceId);

    DHChannel getChannel(String deviceId, String channelId);

    DHAp getAp(String deviceId, String apId);

    DHChannelExtra getChannelExtra(String deviceId, String channelId);

    DHDeviceExtra getDeviceExtra(String deviceId);

    /** The devices in the account's order. */
    List<DHDevice> getDeviceList();

    List<DHIot> getIotList();

    boolean isCacheEmpty();
}
