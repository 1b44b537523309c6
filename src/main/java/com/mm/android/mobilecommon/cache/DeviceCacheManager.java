package com.mm.android.mobilecommon.cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The devices' login data kept for the device SDKs: a JSON array of one object per device, each
 * with its serial as "deviceId" (or "Sn"), as the device-data helper saves it.
 */
public class DeviceCacheManager {
    private static final DeviceCacheManager INSTANCE = new DeviceCacheManager();
    private volatile String loginParamsJson = "[]";

    public static DeviceCacheManager getInstance() {
        return INSTANCE;
    }

    public void saveDeviceLoginParams(String loginParamsJson) {
        this.loginParamsJson = loginParamsJson == null ? "[]" : loginParamsJson;
    }

    /** The saved login data of one device as JSON text, or "" when there is none. */
    public String getDeviceLoginInfo(String deviceId) {
        try {
            JSONArray devices = new JSONArray(loginParamsJson);
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                if (deviceId.equals(device.optString("deviceId", device.optString("Sn")))) {
                    return device.toString();
                }
            }
        } catch (JSONException e) {
            return "";
        }
        return "";
    }
}
