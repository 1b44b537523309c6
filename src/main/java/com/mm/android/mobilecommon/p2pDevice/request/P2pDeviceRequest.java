package com.mm.android.mobilecommon.p2pDevice.request;

/** Names the device a device request is about. */
public class P2pDeviceRequest {
    public String deviceId;
}
