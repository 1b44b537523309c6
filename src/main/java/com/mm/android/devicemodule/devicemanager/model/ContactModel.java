package com.mm.android.devicemodule.devicemanager.model;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.ring.UploadRingRequest;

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
    public void uploadRingtone(String deviceId, UploadRingRequest request, MessageCallback callback) {
        model.uploadRing(deviceId, request, callback);
    }

    @Override
    public void release() {
        model.release();
    }
}
