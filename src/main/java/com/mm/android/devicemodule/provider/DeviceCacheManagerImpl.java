/*
 * Keeps devices in a list whose order is the display order, IoT items in a second list, and extras
 * in maps keyed by device id or by "deviceId$channelId". Every method is synchronized on the
 * instance, so the package-private writers and the public readers never interleave, and nested
 * calls such as getChannel calling getDevice re-enter the same lock. List getters return copies,
 * so callers can iterate them without holding the lock, but the devices inside are the cached
 * objects themselves.
 */
package com.mm.android.devicemodule.provider;

import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHChannelExtra;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHDeviceExtra;
import com.mm.android.mobilecommon.entity.device.DHIot;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device cache: the devices DeviceProviderImpl loaded, in the account's order, and the
 * per-channel and per-device extras.
 */
public class DeviceCacheManagerImpl implements DeviceCacheManager {
    private final List<DHDevice> devices = new ArrayList<>();
    private final List<DHIot> iots = new ArrayList<>();
    private final Map<String, DHChannelExtra> channelExtras = new HashMap<>();
    /**
     * Entries are created on demand by deviceExtra, so getDeviceExtra returns null until one of
     * the password setters has run.
     */
    private final Map<String, DHDeviceExtra> deviceExtras = new HashMap<>();

    @Override
    public synchronized DHDevice getDevice(String deviceId) {
        // A linear scan that returns the first match; putDevice keeps device ids unique, so at
        // most one device matches.
        for (DHDevice device : devices) {
            if (device.getDeviceId().equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public synchronized DHChannel getChannel(String deviceId, String channelId) {
        DHDevice device = getDevice(deviceId);
        if (device != null) {
            for (DHChannel channel : device.getChannels()) {
                if (channel.getChannelId().equals(channelId)) {
                    return channel;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized DHAp getAp(String deviceId, String apId) {
        DHDevice device = getDevice(deviceId);
        if (device != null) {
            for (DHAp ap : device.getAps()) {
                if (ap.getApId().equals(apId)) {
                    return ap;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized DHChannelExtra getChannelExtra(String deviceId, String channelId) {
        // Device "ABC" with channel "0" gives the key "ABC$0", the same form that
        // putLiveShareExpire writes.
        return channelExtras.get(deviceId + "$" + channelId);
    }

    @Override
    public synchronized DHDeviceExtra getDeviceExtra(String deviceId) {
        return deviceExtras.get(deviceId);
    }

    @Override
    public synchronized List<DHDevice> getDeviceList() {
        // Adding to or removing from the returned copy does not change the cache, but changes made
        // to a device inside it do.
        return new ArrayList<>(devices);
    }

    @Override
    public synchronized List<DHIot> getIotList() {
        return new ArrayList<>(iots);
    }

    @Override
    public synchronized boolean isCacheEmpty() {
        return devices.isEmpty() && iots.isEmpty();
    }

    @Override
    public synchronized List<DHChannel> getChannels(String deviceId) {
        DHDevice device = getDevice(deviceId);
        // null means the device is not cached.
        return device == null ? null : device.getChannels();
    }

    @Override
    public synchronized void setChannelField(String deviceId, String channelId, String name) {
        DHChannel channel = getChannel(deviceId, channelId);
        if (channel != null) {
            channel.setChannelName(name);
        }
    }

    @Override
    public synchronized List<DHDeviceExtra> getDeviceExtras() {
        return new ArrayList<>(deviceExtras.values());
    }

    /** The device's extra, made empty the first time. */
    synchronized DHDeviceExtra deviceExtra(String deviceId) {
        DHDeviceExtra extra = deviceExtras.get(deviceId);
        if (extra == null) {
            extra = new DHDeviceExtra();
            extra.setDeviceId(deviceId);
            deviceExtras.put(deviceId, extra);
        }
        return extra;
    }

    @Override
    public synchronized void setCloudEncryptPassword(String deviceId, String password) {
        deviceExtra(deviceId).setCloudEncryptPassword(password);
    }

    @Override
    public synchronized void setPreviewEncryptPassword(String deviceId, String password) {
        deviceExtra(deviceId).setPreviewEncryptPassword(password);
    }

    /** Puts a page of devices at offset: the first page replaces the cache, later ones append. */
    synchronized void putDevices(int offset, List<DHDevice> page, List<DHIot> iotPage) {
        // Offset 0 starts a fresh load, clearing both devices and IoT items so that removed ones
        // disappear.
        if (offset == 0) {
            devices.clear();
            iots.clear();
        }
        for (DHDevice device : page) {
            // Through putDevice, a device already cached from an earlier page is replaced in place
            // rather than added twice.
            putDevice(device);
        }
        // IoT items are appended without any id check.
        iots.addAll(iotPage);
    }

    /** Replaces the device of the same id, or adds it at the end. */
    synchronized void putDevice(DHDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDeviceId().equals(device.getDeviceId())) {
                devices.set(i, device);
                return;
            }
        }
        devices.add(device);
    }

    synchronized void removeDevice(String deviceId) {
        DHDevice device = getDevice(deviceId);
        if (device != null) {
            devices.remove(device);
        }
    }

    /** Puts the cached devices in the order of deviceIds; devices not named keep their place after. */
    synchronized void sort(List<String> deviceIds) {
        // For example, cache [A, B, C] and ids [C, X, A] give [C, A, B]; X is skipped because it
        // is not cached.
        List<DHDevice> sorted = new ArrayList<>();
        for (String deviceId : deviceIds) {
            DHDevice device = getDevice(deviceId);
            if (device != null) {
                sorted.add(device);
            }
        }
        for (DHDevice device : devices) {
            if (!sorted.contains(device)) {
                sorted.add(device);
            }
        }
        devices.clear();
        devices.addAll(sorted);
    }

    synchronized void putLiveShareExpire(String deviceId, String channelId, long expire) {
        // Replaces any earlier extra for the same channel.
        channelExtras.put(deviceId + "$" + channelId, new DHChannelExtra(deviceId, channelId, expire));
    }

    @Override
    public synchronized void updateOverturnStatus(String deviceId, String channelId, String status) {
        DHChannel channel = getChannel(deviceId, channelId);
        if (channel != null) {
            channel.setOverturnStatus(status);
        }
    }

    @Override
    public synchronized void cacheDevicePwd(String deviceId, String password, com.mm.android.mobilecommon.base.MessageCallback callback) {
        DHDevice device = getDevice(deviceId);
        if (device != null) {
            device.setDevicePassword(password);
        }
        if (callback != null) {
            // The message's what is 1 when the device was found and its password stored, 0
            // otherwise; the password is stored even when no callback is given.
            callback.obtainMessage(device != null ? 1 : 0).sendToTarget();
        }
    }
}
