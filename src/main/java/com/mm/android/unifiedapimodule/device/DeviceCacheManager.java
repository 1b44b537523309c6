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

    /** A device's channels, or null for a device it does not hold. */
    List<DHChannel> getChannels(String deviceId);

    /** Sets a channel's name. */
    void setChannelField(String deviceId, String channelId, String name);

    /** The devices' local extras (encryption passwords). */
    List<DHDeviceExtra> getDeviceExtras();

    void setCloudEncryptPassword(String deviceId, String password);

    void setPreviewEncryptPassword(String deviceId, String password);
    /** Keeps what the device reported of a channel's image flip (a DHChannel.OverturnStatus name). */
    void updateOverturnStatus(String deviceId, String channelId, String status);

    /** Keeps the password of a cached device (callback may be null: what 1 once kept). */
    void cacheDevicePwd(String deviceId, String password, com.mm.android.mobilecommon.base.MessageCallback callback);
}
