package com.mm.android.devicemodule.devicemanager.model;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.ring.UploadRingRequest;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.util.List;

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
    /** obj = SparseBooleanArray: whether each of the given alarm inputs is on. */
    void getAlarmInStates(String deviceId, List<Integer> channels, MessageCallback callback);

    void setAlarmInEnable(String deviceId, int channel, boolean enable, MessageCallback callback);

    /**
     * obj = HoverAlarmInfo: the hovering alarm switch (of the device's channel "0"), the stay time
     * and, when withDistance, the distance (else remote).
     */
    void getHoverAlarmInfo(String deviceId, boolean withDistance, MessageCallback callback);

    void setHoverAlarmStayLong(String deviceId, int seconds, MessageCallback callback);

    void setHoverAlarmDistance(String deviceId, DHDevice.Distance distance, MessageCallback callback);

    /** obj = List of GearInfo: the device's gear of each of the types asked. */
    void getGearInfo(String deviceId, List<String> types, MessageCallback callback);

    void setGearInfo(String deviceId, String type, int value, MessageCallback callback);

    /** Drops the replies still to come. */
    void release();
}
