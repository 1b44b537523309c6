package com.mm.android.unifiedapimodule.device;

import com.mm.android.mobilecommon.base.MessageCallback;

import java.util.List;

/**
 * Device operations through the cloud. Each answers on its callback: what 1 with the result in
 * obj, else a BusinessException in obj. Results also update the DeviceCacheManager.
 */
public interface DeviceProvider {
    /** Loads count devices from offset of the account's list; obj = the List of DHDevice loaded. */
    void loadDevices(int offset, int count, MessageCallback callback);

    /** Reloads one device; obj = the DHDevice. */
    void refreshDevice(String deviceId, MessageCallback callback);

    /** Saves the account's device order. */
    void saveDeviceSort(List<String> deviceIds, MessageCallback callback);

    /** obj = the live share's expiry in seconds (0 when the channel is not shared live). */
    void queryLiveShare(String deviceId, String channelId, MessageCallback callback);

    /** Opens or changes (endTime in seconds) the live share of a channel; obj = its share URL. */
    void setLiveShare(String deviceId, String channelId, long endTime, MessageCallback callback);

    void closeLiveShare(String deviceId, String channelId, MessageCallback callback);

    /** obj = Boolean: whether alarm messages of the channel are on. */
    void getAlarmSwitch(String deviceId, String channelId, MessageCallback callback);

    void setAlarmSwitch(String deviceId, String channelId, boolean enable, MessageCallback callback);

    /** Starts (seconds > 0) or stops the device's siren; obj = the seconds it sounds for. */
    void setSiren(String deviceId, int seconds, MessageCallback callback);

    /** Sets a gateway's scene mode (a DHDevice.SceneMode name). */
    void setSceneMode(String deviceId, String mode, MessageCallback callback);

    /** obj = the List of AP ids the scene mode arms. */
    void getSceneModeConfig(String deviceId, String mode, MessageCallback callback);

    void setSceneModeConfig(String deviceId, String mode, List<String> apIds, MessageCallback callback);

    /** Sets a cached channel's cloud storage state (a DHChannel.StorageStatus name) and its expiry. */
    void updateChannelStatus(String deviceId, String channelId, String storageStatus, String expireTime);
}
