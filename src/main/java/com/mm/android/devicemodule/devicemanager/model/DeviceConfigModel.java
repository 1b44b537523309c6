package com.mm.android.devicemodule.devicemanager.model;

import com.mm.android.devicemodule.provider.DeviceCloud;
import com.mm.android.mobilecommon.base.MessageCallback;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone numbers a cellular device calls or texts on an alarm (CONTACTS of them), kept on the
 * device through the cloud ("contactPhones").
 */
public class DeviceConfigModel {
    private static final int CONTACTS = 8;

    /** obj = ArrayList of CONTACTS numbers, "" where none is set. */
    public void getContactPhones(final String deviceId, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            JSONArray saved = DeviceCloud.call("device.config.Get", DeviceCloud.params("deviceId", deviceId, "name", "contactPhones")).getJSONArray("value");
            ArrayList<String> phones = new ArrayList<>();
            for (int i = 0; i < CONTACTS; i++) {
                phones.add(saved.optString(i, ""));
            }
            return phones;
        });
    }

    public void setContactPhones(final String deviceId, final List<String> phones, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            DeviceCloud.call("device.config.Set", DeviceCloud.params("deviceId", deviceId, "name", "contactPhones").put("value", new JSONArray(phones)));
            return Boolean.TRUE;
        });
    }
}
