/*
 * Reads and writes two light settings, mode and duration. The cloud holds each one as a list of
 * offered values plus a selected index. read makes two calls in a row on one worker thread and
 * packs both results into a ResponseMapInfo; write sends only the index.
 */
package com.mm.android.devicemodule.provider;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.ResponseMapInfo;
import com.mm.android.unifiedapimodule.device.DeviceSettingService;

import org.json.JSONArray;

import java.util.TreeMap;

/**
 * The search light's settings through the cloud's "device.config.*" methods: the values offered
 * under "lightModes" / "lightDurations", the index set under "lightMode" / "lightDuration".
 */
public class DeviceSettingServiceImpl implements DeviceSettingService {

    private static void read(final String deviceId, final String name, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            // The offered list sits under the setting's name plus "s", so "lightMode" reads
            // "lightModes". getJSONArray throws when that list is missing, and the read then fails
            // with code -1.
            JSONArray offered = DeviceCloud.call("device.config.Get", DeviceCloud.params("deviceId", deviceId, "name", name + "s")).getJSONArray("value");
            TreeMap<Integer, String> values = new TreeMap<>();
            // The TreeMap keys are positions in the offered list, so index i maps to the value at
            // position i.
            for (int i = 0; i < offered.length(); i++) {
                values.put(i, offered.getString(i));
            }
            // optInt falls back to -1, so a missing index is reported as -1.
            int index = DeviceCloud.call("device.config.Get", DeviceCloud.params("deviceId", deviceId, "name", name)).optInt("value", -1);
            return new ResponseMapInfo(index, values);
        });
    }

    private static void write(final String deviceId, final String name, final int index, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            DeviceCloud.call("device.config.Set", DeviceCloud.params("deviceId", deviceId, "name", name).put("value", index));
            return Boolean.TRUE;
        });
    }

    @Override
    public void getLightMode(String deviceId, MessageCallback callback) {
        read(deviceId, "lightMode", callback);
    }

    @Override
    public void setLightMode(String deviceId, int index, MessageCallback callback) {
        write(deviceId, "lightMode", index, callback);
    }

    @Override
    public void getLightDuration(String deviceId, MessageCallback callback) {
        read(deviceId, "lightDuration", callback);
    }

    @Override
    public void setLightDuration(String deviceId, int index, MessageCallback callback) {
        write(deviceId, "lightDuration", index, callback);
    }
}
