package com.mm.android.mobilecommon.eventbus.event;

/**
 * An IoT product was taken off the account (cancelled), by id and product.
 */
public class IotDeviceCancelEvent {
    private final String deviceId;
    private final String productId;

    public IotDeviceCancelEvent(String deviceId, String productId) {
        this.deviceId = deviceId;
        this.productId = productId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getProductId() {
        return productId;
    }
}
