/*
 * Reads and writes a device's alarm settings over the cloud API. Single-value writes, the
 * detection-interval read and ring uploads go through one DeviceModel. Reads that need several
 * values run as one DeviceCloud.submit task that makes blocking DeviceCloud.call requests in turn
 * and hands the finished result to the callback. release() passes on to that DeviceModel.
 */
package com.mm.android.devicemodule.devicemanager.model;

import android.util.SparseBooleanArray;

import com.mm.android.devicemodule.provider.DeviceCloud;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.ring.UploadRingRequest;
import com.mm.android.mobilecommon.entity.GearInfo;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.things.HoverAlarmInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's alarm settings through the cloud, which hands them on to the device.
 */
public class ContactModel implements DeviceAlarmModel {
    /**
     * Shared by all delegating methods; release() must reach it.
     */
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
    public void uploadRingtone(String deviceId, UploadRingRequest request, MessageCallback callback) {
        model.uploadRing(deviceId, request, callback);
    }

    @Override
    public void getAlarmInStates(final String deviceId, final List<Integer> channels, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            // Keyed by channel number, so channels [1, 3] read channel ids "alarmIn1" and
            // "alarmIn3". A repeated channel is read twice and keeps the last value.
            SparseBooleanArray states = new SparseBooleanArray(channels.size());
            for (int channel : channels) {
                JSONObject params = DeviceCloud.params("deviceId", deviceId, "channelId", "alarmIn" + channel, "name", "alarmIn");
                // getBoolean throws when "value" is missing or not a boolean, which leaves the
                // loop before any states are returned.
                states.put(channel, DeviceCloud.call("device.config.Get", params).getBoolean("value"));
            }
            return states;
        });
    }

    @Override
    public void setAlarmInEnable(String deviceId, int channel, boolean enable, MessageCallback callback) {
        // Uses the same "alarmIn" + channel id as the read, so channel 2 writes "alarmIn2".
        model.setConfig(callback, deviceId, "alarmIn" + channel, "alarmIn", enable);
    }

    @Override
    public void getHoverAlarmInfo(final String deviceId, final boolean withDistance, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            // optBoolean gives false when "enable" is absent, while the getInt and getString reads
            // below throw instead.
            JSONObject params = DeviceCloud.params("deviceId", deviceId, "channelId", "0", "ability", DHDevice.AbilitysSwitch.hoveringAlarm.name());
            boolean enable = DeviceCloud.call("device.ability.GetAbilityStatus", params).optBoolean("enable");
            int stayLong = DeviceCloud.call("device.config.Get", DeviceCloud.params("deviceId", deviceId, "name", "hoverStayLong")).getInt("value");
            // Without withDistance no request is made and "remote" is used. valueOf needs the
            // device's text to match a Distance constant name exactly, or it throws.
            String distance = withDistance ? DeviceCloud.call("device.config.Get", DeviceCloud.params("deviceId", deviceId, "name", "hoverDistance")).getString("value") : "remote";
            return new HoverAlarmInfo(enable, stayLong, DHDevice.Distance.valueOf(distance));
        });
    }

    @Override
    public void setHoverAlarmStayLong(String deviceId, int seconds, MessageCallback callback) {
        // The null channel makes this a device-level value, like the "hoverStayLong" read, which
        // passes no channelId.
        model.setConfig(callback, deviceId, null, "hoverStayLong", seconds);
    }

    @Override
    public void setHoverAlarmDistance(String deviceId, DHDevice.Distance distance, MessageCallback callback) {
        // Writes the constant's name, the same form valueOf reads back in getHoverAlarmInfo.
        model.setConfig(callback, deviceId, null, "hoverDistance", distance.name());
    }

    @Override
    public void getGearInfo(final String deviceId, final List<String> types, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            List<GearInfo> gears = new ArrayList<>();
            for (String type : types) {
                // A type "bright" reads "gear.bright". There is one request per type, and the
                // gears keep the order of types.
                JSONObject params = DeviceCloud.params("deviceId", deviceId, "name", "gear." + type);
                gears.add(new GearInfo(type, DeviceCloud.call("device.config.Get", params).getInt("value")));
            }
            return gears;
        });
    }

    @Override
    public void setGearInfo(String deviceId, String type, int value, MessageCallback callback) {
        model.setConfig(callback, deviceId, null, "gear." + type, value);
    }

    @Override
    public void release() {
        model.release();
    }
}
