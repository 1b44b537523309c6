package com.mm.android.unifiedapimodule.device;

import android.os.Handler;
import android.content.Context;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.LinkageInfo;
import com.mm.android.mobilecommon.entity.PtzReqParams;
import com.mm.android.mobilecommon.p2pDevice.request.P2pDeviceRequest;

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

    /** obj = Boolean: whether the channel's alarm messages (kind "alarm") or their large pictures ("largeDiagram") are on. */
    void getAlarmSwitch(String deviceId, String channelId, String kind, MessageCallback callback);

    void setAlarmSwitch(String deviceId, String channelId, String kind, boolean enable, MessageCallback callback);

    /** Removes a device's accessory (childType "ap") or camera ("channel"); an empty childId removes them all. */
    void deleteChild(String deviceId, String childType, String childId, MessageCallback callback);

    /** Deletes the device from the account (clearData: its cloud records too) and from the cache. */
    void deleteDevice(String deviceId, boolean clearData, MessageCallback callback);

    /** Removes a device shared with the account, or only its shared channel or accessory (childId). */
    void removeSharedDevice(String deviceId, String childId, MessageCallback callback);

    /** Starts (seconds > 0) or stops the device's siren; obj = the seconds it sounds for. */
    void setSiren(String deviceId, int seconds, MessageCallback callback);

    /** Sets a gateway's scene mode (a DHDevice.SceneMode name). */
    void setSceneMode(String deviceId, String mode, MessageCallback callback);

    /** obj = the List of AP ids the scene mode arms. */
    void getSceneModeConfig(String deviceId, String mode, MessageCallback callback);

    void setSceneModeConfig(String deviceId, String mode, List<String> apIds, MessageCallback callback);

    /** Moves or stops the channel's PTZ (channelUuid as DHChannel.getUuid()); callback may be null. */
    void controlPtz(String channelUuid, PtzReqParams params, MessageCallback callback);

    /** Links the camera of linkageInfo to the device (apId "" for the device itself); replies true. */
    void setDeviceLinkage(String deviceId, String apId, LinkageInfo linkageInfo, MessageCallback callback);

    /** Links the camera of linkageInfo to the accessory apId of the device apParentId; replies true. */
    void setApLinkage(String apParentId, String apId, LinkageInfo linkageInfo, MessageCallback callback);

    /** Zooms the channel's PTZ by step; direction "small" zooms in, else out. */
    void zoomPtz(String channelUuid, String direction, double step, Handler callback);

    /** Replies true when this account may move the device's PTZ. */
    void checkPtzAuthority(P2pDeviceRequest request, MessageCallback callback);

    /** Replies with the channel's paid services (List of ChargeServiceDetailInfo). */
    void queryChargeServices(String deviceId, String channelId, MessageCallback callback);

    /** Wakes a sleeping (battery) device before its stream is opened. */
    void wakeUpDevice(String deviceId, MessageCallback callback);

    /** Keeps the stream password a device's stream opened with (remember false forgets it). */
    void savePassword(String deviceId, String password, boolean remember);

    /** The stream password kept for the device, null when none. */
    String getPassword(String deviceId);

    /** Whether the device takes the login (password encrypted with the device id); replies a Boolean. */
    void verifyPassword(String deviceId, String username, String encryptedPassword, com.mm.android.mobilecommon.base.MessageCallback callback);
    /** After the device took a reboot: tells the user it is restarting. */
    /** Keeps a device's video encryption mode (a DHDevice.EncryptMode name) in the device cache. */
    void setEncryptMode(String deviceId, String mode);

    /** Keeps the key that a device's recordings are encrypted with (its cloud encryption password). */
    void setEncryptPassword(String deviceId, String password);

    void onRebootSuccess(Context context);

    /** Sets a cached channel's cloud storage state (a DHChannel.StorageStatus name) and its expiry. */
    void updateChannelStatus(String deviceId, String channelId, String storageStatus, String expireTime);

    /** Sets the cached device's state (an enum name of DHDevice's status) without asking the cloud. */
    void updateDeviceStatus(String deviceId, String status);

    /** Sets an IoT product's properties (e.g. its switch), and the cached product's with them. */
    void setIotProperties(String deviceId, String productId, com.mm.android.mobilecommon.entity.device.DHIot.Properties properties, MessageCallback callback);

    /** The cached device's name, or null. */
    default String getDeviceName(String deviceId) {
        com.mm.android.mobilecommon.entity.device.DHDevice device = com.mm.android.unifiedapimodule.UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
        return device == null ? null : device.getName();
    }
}
