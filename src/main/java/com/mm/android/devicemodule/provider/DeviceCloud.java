package com.mm.android.devicemodule.provider;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.telberen.client.api.device.DeviceApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device calls to the cloud: each runs on a worker thread and answers on its callback with
 * what 1 and the result, or 0 and a BusinessException (its code in arg1).
 */
public final class DeviceCloud {
    public interface Task {
        Object run() throws BusinessException, JSONException;
    }

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private DeviceCloud() {
    }

    /** A null callback gets no reply; a failure's code is also in arg1. */
    public static void submit(final Handler callback, final Task task) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Message reply;
                try {
                    reply = Message.obtain(callback, 1, task.run());
                } catch (BusinessException e) {
                    reply = Message.obtain(callback, 0, e.errorCode, 0, e);
                } catch (JSONException e) {
                    reply = Message.obtain(callback, 0, -1, 0, new BusinessException(-1, e.getMessage()));
                } catch (RuntimeException e) {
                    reply = Message.obtain(callback, 0, -1, 0, new BusinessException(-1, e.getMessage()));
                }
                if (callback != null) {
                    reply.sendToTarget();
                }
            }
        });
    }

    /** Calls method with params; answers the result's data, or throws the API's error. */
    public static JSONObject call(String method, JSONObject params) throws BusinessException {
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

    public static JSONObject params(String... keysAndValues) throws JSONException {
        JSONObject params = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** A device as the cloud sends it, its channels and APs linked back to it. */
    static DHDevice toDevice(JSONObject json) {
        DHDevice device = new Gson().fromJson(json.toString(), DHDevice.class);
        device.setChannels(device.getChannels());
        device.setAps(device.getAps());
        return device;
    }
}
