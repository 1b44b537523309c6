package com.mm.android.devicemodule.devicemanager.model;

import com.mm.android.mobilecommon.base.MessageCallback;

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

    /** obj = SparseBooleanArray: whether each of the given alarm inputs is on. */
    void getAlarmInStates(String deviceId, List<Integer> channels, MessageCallback callback);

    void setAlarmInEnable(String deviceId, int channel, boolean enable, MessageCallback callback);

    /** Drops the replies still to come. */
    void release();
}
