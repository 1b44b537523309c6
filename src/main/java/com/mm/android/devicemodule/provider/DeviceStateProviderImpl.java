/*
 * Queries a device's live state, such as Wi-Fi, electricity, lock and signal, through the cloud,
 * each query on a worker thread through DeviceCloud.submit. Every query goes through the private
 * submit, which records its callback in pending before starting and removes it when the task ends,
 * whether it succeeds or fails. cancelRequests calls cancel on each callback still recorded and
 * then forgets them all. Every access to pending holds this object's lock.
 */
package com.mm.android.devicemodule.provider;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHNetworkSignal;
import com.mm.android.mobilecommon.entity.things.DeviceEletricInfo;
import com.mm.android.mobilecommon.entity.things.WifiStateInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.device.DeviceStateProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Live state through the cloud's "device.state.*" methods. The callbacks of running queries are
 * kept so that cancelRequests can drop their answers.
 */
public class DeviceStateProviderImpl implements DeviceStateProvider {
    /**
     * Callbacks of queries that have started and not yet finished. Because it is a set, one
     * callback used for two running queries is held once and is removed when the first of them
     * ends.
     */
    private final Set<MessageCallback> pending = new HashSet<>();

    @Override
    public void queryWifiState(String deviceId, String channelId, MessageCallback callback) {
        // The channel and AP variants differ only in the id key they send, "channelId" or "apId",
        // passed as alternating key and value strings.
        queryWifi(callback, "deviceId", deviceId, "channelId", channelId);
    }

    @Override
    public void queryApWifiState(String deviceId, String apId, MessageCallback callback) {
        queryWifi(callback, "deviceId", deviceId, "apId", apId);
    }

    @Override
    public void queryElectric(String deviceId, String channelId, MessageCallback callback) {
        queryElectric(callback, "deviceId", deviceId, "channelId", channelId);
    }

    @Override
    public void queryApElectric(String deviceId, String apId, MessageCallback callback) {
        queryElectric(callback, "deviceId", deviceId, "apId", apId);
    }

    @Override
    public void queryLockState(final String deviceId, MessageCallback callback) {
        submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // getString throws when lockState is absent, so a missing value becomes a failure
                // with code -1 rather than an empty string.
                return DeviceCloud.call("device.state.LockState", DeviceCloud.params("deviceId", deviceId)).getString("lockState");
            }
        });
    }

    @Override
    public void queryNetworkSignal(final String deviceId, final String channelId, MessageCallback callback) {
        submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject data = DeviceCloud.call("device.state.NetworkSignal", DeviceCloud.params("deviceId", deviceId, "channelId", channelId));
                return new DHNetworkSignal(data.optString("type"), data.optString("intensity"));
            }
        });
    }

    @Override
    public synchronized void cancelRequests() {
        for (MessageCallback callback : pending) {
            // cancel runs under the lock. A query whose task has already ended is no longer in the
            // set and is not cancelled.
            callback.cancel();
        }
        pending.clear();
    }

    private void queryWifi(MessageCallback callback, final String... params) {
        submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject data = DeviceCloud.call("device.state.WifiState", DeviceCloud.params(params));
                return new WifiStateInfo(data.optBoolean("linkEnable"), data.optString("ssid"), data.optInt("intensity"));
            }
        });
    }

    private void queryElectric(MessageCallback callback, final String... params) {
        submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject data = DeviceCloud.call("device.state.Electric", DeviceCloud.params(params));
                return new DeviceEletricInfo(data.optString("type"), data.optString("electric"),
                        data.optString("alkElec"), data.optString("litElec"));
            }
        });
    }

    private synchronized void submit(final MessageCallback callback, final DeviceCloud.Task task) {
        // The callback is added before the work starts, so a cancelRequests call made right
        // afterwards still finds it.
        pending.add(callback);
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                try {
                    return task.run();
                } finally {
                    synchronized (DeviceStateProviderImpl.this) {
                        pending.remove(callback);
                    }
                }
            }
        });
    }
}
