/*
 * Runs the add flow's cloud requests on a shared thread pool and reports each result to a
 * MessageCallback. Each public method wraps its work in a Task and hands it to submit. submit
 * sends what 1 with the Task's return value, or what 0 with an error code in arg1 and a
 * BusinessException in obj. Requests go through call, which returns the reply's data object or
 * throws the filtered error code. Replies describing the device are folded by merge into the
 * DeviceAddInfo that DeviceAddInfoManager holds, so every page sees them. queryDeviceStatus keeps
 * polling only while the instance-wide statusPolling flag stays set.
 */
package com.mm.android.deviceaddmodule.manager;

import com.google.gson.Gson;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.AddApResult;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.entity.deviceadd.IotNetworkInfo;
import com.mm.android.mobilecommon.entity.deviceadd.IotTypeModelInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.telberen.client.api.device.DeviceApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cloud calls of the add flow ("device.add.*"). Each runs on a worker thread and answers on its
 * callback: what 1 with the result in obj, else what 0 with the error code in arg1 and the
 * BusinessException in obj. What the cloud says about the device lands in the flow's DeviceAddInfo.
 */
public class DeviceAddManager {
    /**
     * One request's work, run on a worker thread; its return value becomes the callback's obj.
     */
    private interface Task {
        Object run() throws BusinessException, JSONException;
    }

    private static final DeviceAddManager INSTANCE = new DeviceAddManager();
    /**
     * A cached pool gives each task an idle or new thread, so a long status poll does not hold up
     * other requests.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /**
     * One flag shared by every status poll of this instance. It is volatile because the UI thread
     * clears it while a worker reads it between requests.
     */
    private volatile boolean statusPolling;
    private volatile boolean wifiConfigEnabled = true;

    public static DeviceAddManager getInstance() {
        return INSTANCE;
    }

    /**
     * The message is built on the worker thread but sent to the callback's target, so the handling
     * code runs where that callback is bound, not on the worker.
     */
    private void submit(final MessageCallback callback, final Task task) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.obtainMessage(1, task.run()).sendToTarget();
                } catch (BusinessException e) {
                    callback.obtainMessage(0, e.errorCode, 0, e).sendToTarget();
                } catch (JSONException e) {
                    // JSON errors and unexpected runtime errors carry no cloud code, so they are
                    // reported as -1 with the exception's message.
                    callback.obtainMessage(0, -1, 0, new BusinessException(-1, e.getMessage())).sendToTarget();
                } catch (RuntimeException e) {
                    callback.obtainMessage(0, -1, 0, new BusinessException(-1, e.getMessage())).sendToTarget();
                }
            }
        });
    }

    /**
     * Each request waits at most 10000 ms. RestApi's filtration turns the reply into a code, and
     * any code other than 0 becomes a BusinessException with that code and the reply's
     * description. A reply without data yields an empty object, so callers can use optString and
     * keys directly.
     */
    private static JSONObject call(String method, JSONObject params) throws BusinessException {
        DeviceApi.Response response = null;
        try {
            response = RestApi.getInstance().request(new DeviceApi(method, params), 10000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int code = RestApi.getInstance().filtration(response);
        if (code != 0) {
            throw new BusinessException(code, response == null ? null : response.getApiRetDesc());
        }
        return response.data == null ? new JSONObject() : response.data;
    }

    /** Copies what the cloud knows of the device into the flow's info (same field names). */
    private static void merge(JSONObject data) throws JSONException {
        // The info is written to JSON with Gson, and the reply's keys overwrite or add matching
        // names. The result is then read back as a new DeviceAddInfo. Its fields are copied into
        // the existing object instead of replacing it, so every holder of the flow's info sees the
        // update. Example: a reply {"status":"online"} changes only status, and every other field
        // keeps its value.
        DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        JSONObject known = new JSONObject(new Gson().toJson(info));
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            known.put(key, data.get(key));
        }
        DeviceAddInfo fetched = new Gson().fromJson(known.toString(), DeviceAddInfo.class);
        // Only fields declared in DeviceAddInfo itself are copied. Static and transient fields are
        // skipped, as Gson skips them by default.
        for (java.lang.reflect.Field field : DeviceAddInfo.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    field.set(info, field.get(fetched));
                } catch (IllegalAccessException e) {
                    throw new JSONException(e.getMessage());
                }
            }
        }
    }

    /** The device's model, type, add mode, state and whose it is; obj = the flow's DeviceAddInfo. */
    public void getDeviceInfo(final String sn, final String model, MessageCallback callback) {
        submit(callback, new Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // The reply is merged before returning, so obj is the very object the flow already
                // holds, now updated.
                merge(call("device.add.Info", new JSONObject().put("deviceId", sn).put("model", model)));
                return DeviceAddInfoManager.getInstance().getDeviceAddInfo();
            }
        });
    }

    /**
     * Waits up to timeoutSeconds (asking each second) for the device to reach the cloud; the info's
     * status and bind status follow each answer. Fails with 3030 when it stays offline.
     */
    public void queryDeviceStatus(final String sn, final String model, final int timeoutSeconds, MessageCallback callback) {
        // Set before the task is queued, so a setStatusPolling(false) issued right after this call
        // still stops the poll. Because the flag is shared, starting a poll also re-enables any
        // older poll still running.
        statusPolling = true;
        submit(callback, new Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // Example: timeoutSeconds 60 gives a deadline about 60 s ahead. Each round is one
                // request of up to 10 s plus a 1 s pause, so at most about 60 requests are made.
                long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
                while (true) {
                    JSONObject data = call("device.add.Status", new JSONObject().put("deviceId", sn));
                    // Every reply is merged, so the info's status and bind status stay current
                    // even when the poll ends offline.
                    merge(data);
                    if ("online".equals(data.optString("status"))) {
                        return data.optString("status");
                    }
                    // The flag and the deadline are checked only between requests, so a stop takes
                    // effect once the request in flight returns.
                    if (!statusPolling || System.currentTimeMillis() >= end) {
                        throw new BusinessException(3030, "offline");
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted pause is reported exactly like a timeout.
                        throw new BusinessException(3030, "offline");
                    }
                }
            }
        });
    }

    public void setStatusPolling(boolean polling) {
        statusPolling = polling;
    }

    public boolean isStatusPolling() {
        return statusPolling;
    }

    public void setWifiConfigEnabled(boolean enabled) {
        wifiConfigEnabled = enabled;
    }

    public void bindDevice(final String sn, final String regCode, String code, String longitude, String latitude,
                           final String token, final String password, MessageCallback callback) {
        submit(callback, new Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
                // This check runs before any request. A device with the Auth ability needs a
                // password, and 3036 is the code WifiConfigFragment uses for its device-password
                // page.
                if (info.hasAbility("Auth") && password.isEmpty()) {
                    throw new BusinessException(3036, "device password needed");
                }
                merge(call("device.add.Bind", new JSONObject().put("deviceId", sn).put("regCode", regCode)
                        .put("token", token).put("password", password)));
                return true;
            }
        });
    }

    /** Adds a device whose security code is its key (local mode). */
    public void addScCodeDevice(String sn, MessageCallback callback) {
        // The security code stored in the flow's info is sent as the password, with an empty reg
        // code and token.
        bindDevice(sn, "", "", "", "", "", DeviceAddInfoManager.getInstance().getDeviceAddInfo().getSc(), callback);
    }

    /** obj = true once the cloud has the new name. */
    public void modifyDeviceName(final String sn, String channelNo, final String name, MessageCallback callback) {
        submit(callback, new Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                call("device.add.Rename", new JSONObject().put("deviceId", sn).put("name", name));
                return true;
            }
        });
    }

    /** Asks the gateway to pair the accessory; obj = the AddApResult. */
    public void pairAp(final String gatewaySn, final String apSn, MessageCallback callback) {
        submit(callback, new Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject ap = call("device.add.PairAp", new JSONObject().put("deviceId", gatewaySn).put("apId", apSn));
                // Gson maps the reply's data object onto AddApResult by field name.
                return new Gson().fromJson(ap.toString(), AddApResult.class);
            }
        });
    }

    public void modifyApName(final String gatewaySn, final String apId, final String name, MessageCallback callback) {
        submit(callback, new Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                call("device.add.RenameAp", new JSONObject().put("deviceId", gatewaySn).put("apId", apId).put("name", name));
                return true;
            }
        });
    }

    /** obj = the IotTypeModelInfo of one page of the IoT catalogue. */
    public void getIotTypes(final int offset, final int limit, MessageCallback callback) {
        submit(callback, new Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject page = call("device.add.IotProducts", new JSONObject().put("offset", offset).put("limit", limit));
                return new Gson().fromJson(page.toString(), IotTypeModelInfo.class);
            }
        });
    }

    /** obj = the IotNetworkInfo (hotspot guide) of the product. */
    public void getIotNetworkInfo(final String productId, MessageCallback callback) {
        submit(callback, new Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject guide = call("device.add.IotNetworkInfo", new JSONObject().put("productId", productId));
                return new Gson().fromJson(guide.toString(), IotNetworkInfo.class);
            }
        });
    }

    /** Opens the free cloud storage that comes with a bound device. */
    public void activateFreeCloudStorage(final String sn, MessageCallback callback) {
        submit(callback, new Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                call("device.add.FreeCloudStorage", new JSONObject().put("deviceId", sn));
                return true;
            }
        });
    }

    /** obj = the DeviceTypeSortInfo: the types (and their models) that can be added by model. */
    public void getDeviceTypes(MessageCallback callback) {
        submit(callback, new Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject types = call("device.add.DeviceTypes", new JSONObject());
                return new Gson().fromJson(types.toString(), com.mm.android.mobilecommon.entity.deviceadd.DeviceTypeSortInfo.class);
            }
        });
    }
}
