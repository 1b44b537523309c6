package com.mm.android.unifiedapimodule.device;

import com.mm.android.mobilecommon.base.MessageCallback;

/**
 * Live state of a device, a channel ("0" for the device itself) or an accessory, asked of the
 * cloud. Answers as DeviceProvider's do: WifiStateInfo, DeviceEletricInfo, the lock state name,
 * DHNetworkSignal.
 */
public interface DeviceStateProvider {
    void queryWifiState(String deviceId, String channelId, MessageCallback callback);

    void queryApWifiState(String deviceId, String apId, MessageCallback callback);

    void queryElectric(String deviceId, String channelId, MessageCallback callback);

    void queryApElectric(String deviceId, String apId, MessageCallback callback);

    void queryLockState(String deviceId, MessageCallback callback);

    void queryNetworkSignal(String deviceId, String channelId, MessageCallback callback);

    /** Drops the answers of every query still running. */
    void cancelRequests();
}
