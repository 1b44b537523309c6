/*
 * Each method wraps one cloud call in a DeviceCloud.Task and hands it, together with the caller's
 * callback, to DeviceCloud.submit; the task's return value is what the method yields. Parameters
 * are final so the anonymous tasks can capture them.
 */
package com.mm.android.devicemodule.provider;

import com.google.gson.Gson;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.device.CallService;

import org.json.JSONException;

/**
 * A doorbell's call through the cloud's "device.call.*" methods.
 */
public class CallServiceImpl implements CallService {
    @Override
    public void sendCallCommand(final String deviceId, final String action, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // optBoolean yields false when the response has no "result" field.
                return DeviceCloud.call("device.call.CallCommand", DeviceCloud.params("deviceId", deviceId, "action", action))
                        .optBoolean("result");
            }
        });
    }

    @Override
    public void queryRingtoneConfig(final String deviceId, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // The response JSON is turned back into text so that Gson can map it onto
                // RingstoneConfig by field name.
                return new Gson().fromJson(DeviceCloud.call("device.call.RingtoneConfig",
                        DeviceCloud.params("deviceId", deviceId)).toString(), RingstoneConfig.class);
            }
        });
    }

    @Override
    public void replyRingtone(final String deviceId, final int index, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // The index is put onto the params object separately, and the task yields null
                // because the reply carries no value to pass on.
                DeviceCloud.call("device.call.ReplyRingtone", DeviceCloud.params("deviceId", deviceId).put("index", index));
                return null;
            }
        });
    }
}
