package com.mm.android.unifiedapimodule.deviceadd;

import android.content.Context;

import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;

/**
 * The device-add service: what the rest of the app learns when the add flow binds a device.
 */
public interface DeviceAddProvider {
    /** A device was bound to the account: the device list takes it in. */
    void onDeviceBound(DeviceAddInfo info);

    /** Keeps the password of a device (encrypted with its SN as the key). */
    void saveDevicePwd(String sn, String password);

    /** The add is over: the flow's pages close and the main page shows. */
    void finishDeviceAdd(Context context);
}
