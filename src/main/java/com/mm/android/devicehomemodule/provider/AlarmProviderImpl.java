package com.mm.android.devicehomemodule.provider;

import com.mm.android.devicemodule.provider.DeviceCloud;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.unifiedapimodule.device.AlarmProvider;

/**
 * The alarm calls through the cloud ("device.alarm.*").
 */
public class AlarmProviderImpl implements AlarmProvider {
    @Override
    public void muteAlarmSound(final String deviceId, final String deviceModel, final String imei, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            DeviceCloud.call("device.alarm.MuteAlarmSound", DeviceCloud.params("deviceId", deviceId, "deviceModel", deviceModel, "imei", imei));
            return true;
        });
    }

    @Override
    public void cancelAlarm(final String deviceId, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            DeviceCloud.call("device.alarm.CancelAlarm", DeviceCloud.params("deviceId", deviceId));
            return true;
        });
    }
}
