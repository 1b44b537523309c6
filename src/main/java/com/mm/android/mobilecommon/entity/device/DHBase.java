/*
 * Settable holder for a device's id, product id, name and type text. Nothing checks type against
 * DHType's names; the caller decides which of them it holds.
 */
package com.mm.android.mobilecommon.entity.device;

import com.mm.android.mobilecommon.entity.DataInfo;

/** A device or IoT product named by id and type (DHType), for account-wide lists. */
public class DHBase extends DataInfo {
    /**
     * The type field is a String and is not tied to this enum in code; compare it with a
     * constant's name().
     */
    public enum DHType {DHDevice, DHIot}

    private String deviceId;
    private String productId;
    private String name;
    private String type;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
