package com.mm.android.devicemodule.devicemanager.model;

import android.util.SparseBooleanArray;

import com.mm.android.devicemodule.provider.DeviceCloud;
import com.mm.android.mobilecommon.base.MessageCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * The device's alarm settings through the cloud, which hands them on to the device.
 */
public class ContactModel implements DeviceAlarmModel {
    private final DeviceModel model = new DeviceModel();

    @Override
    public void getDetectionTimeInterval(String deviceId, String channelId, MessageCallback callback) {
        model.getConfig(callback, deviceId, channelId, "detectionInterval");
    }

    @Override
    public void setDetectionTimeInterval(String deviceId, String channelId, int interval, MessageCallback callback) {
        model.setConfig(callback, deviceId, channelId, "detectionInterval", interval);
    }

    @Override
    public void getAlarmInStates(final String deviceId, final List<Integer> channels, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            SparseBooleanArray states = new SparseBooleanArray(channels.size());
            for (int channel : channels) {
                JSONObject params = DeviceCloud.params("deviceId", deviceId, "channelId", "alarmIn" + channel, "name", "alarmIn");
                states.put(channel, DeviceCloud.call("device.config.Get", params).getBoolean("value"));
            }
            return states;
        });
    }

    @Override
    public void setAlarmInEnable(String deviceId, int channel, boolean enable, MessageCallback callback) {
        model.setConfig(callback, deviceId, "alarmIn" + channel, "alarmIn", enable);
    }

    @Override
    public void release() {
        model.release();
    }
}
