package com.mm.android.devicemodule.devicemanager.model;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.ring.UploadRingRequest;

/**
 * The device's alarm settings (ContactModel implements it). Each call answers on its callback as
 * IDeviceModel's do: what 1 with the result in obj (Boolean.TRUE for a set call), else arg1 = the
 * error code.
 */
public interface DeviceAlarmModel {
    /** obj = Integer: seconds between two alarms of the channel's detections. */
    void getDetectionTimeInterval(String deviceId, String channelId, MessageCallback callback);

    void setDetectionTimeInterval(String deviceId, String channelId, int interval, MessageCallback callback);

    /** Adds an uploaded ring as IDeviceModel.uploadRing does. */
    void uploadRingtone(String deviceId, UploadRingRequest request, MessageCallback callback);

    /** Drops the replies still to come. */
    void release();
}
