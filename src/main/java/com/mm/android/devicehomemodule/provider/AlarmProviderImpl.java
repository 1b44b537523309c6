/*
 * Sends alarm actions to the cloud: muting an alarm's sound, cancelling an alarm, and feedback on
 * an alarm message. Each method wraps one DeviceCloud.call in a task handed to DeviceCloud.submit
 * together with the caller's callback. The task returns true once the call has returned without
 * throwing.
 */
package com.mm.android.devicehomemodule.provider;

import com.mm.android.devicemodule.provider.DeviceCloud;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.message.RecommendDetect;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.unifiedapimodule.device.AlarmProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The alarm calls through the cloud ("device.alarm.*").
 */
public class AlarmProviderImpl implements AlarmProvider {
    @Override
    public void muteAlarmSound(final String deviceId, final String deviceModel, final String imei, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            // deviceModel and imei go out exactly as given, alongside deviceId.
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

    @Override
    public void submitAlarmFeedback(final UniAlarmMessageInfo message, final String labelType, final String remark,
                                    final List<RecommendDetect> detects, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            JSONArray list = new JSONArray();
            for (RecommendDetect detect : detects) {
                // Each detect becomes one {"type", "submit"} object, so an empty list sends an
                // empty "detects" array.
                list.put(new JSONObject().put("type", detect.type).put("submit", detect.submit));
            }
            // The message's child id is sent as channelId and its numeric id as a string. The
            // detects array is put into the params object after the other fields are built.
            DeviceCloud.call("message.alarm.Feedback", DeviceCloud.params("deviceId", message.getDeviceId(), "channelId", message.getChildId(),
                    "alarmId", String.valueOf(message.getId()), "labelType", labelType, "remark", remark).put("detects", list));
            return true;
        });
    }
}
