/*
 * Immutable pair of device id and accessory id, fixed at construction, for naming an accessory
 * without its other data.
 */
package com.mm.android.mobilecommon.entity.device;

import com.mm.android.mobilecommon.entity.DataInfo;

/** An accessory named by its ids. */
public class DHApLite extends DataInfo {
    private final String deviceId;
    private final String apId;

    public DHApLite(String deviceId, String apId) {
        this.deviceId = deviceId;
        this.apId = apId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getApId() {
        return apId;
    }
}
