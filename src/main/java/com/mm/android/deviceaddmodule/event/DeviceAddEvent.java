/*
 * Each event carries one of these string codes, which the constructor passes to BaseEvent. In the
 * shown code, DeviceAddNavigator posts BACK and ADD_FINISHED, and DeviceAddHelper posts the Wi-Fi
 * and title codes.
 */
package com.mm.android.deviceaddmodule.event;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * Events of the device-add flow, posted on the default EventBus; the host activity acts on the
 * flow-wide ones (back, next, finished), pages on the rest.
 */
public class DeviceAddEvent extends BaseEvent {
    public static final String BACK = "device_add_back";
    public static final String NEXT = "device_add_next";
    public static final String TYPE_BACK = "device_add_type_back";
    /**
     * Posted by DeviceAddHelper.onWifiReconnected only when a disconnect was marked before, so it
     * fires once per disconnect.
     */
    public static final String WIFI_CONNECT_ACTION = "device_add_wifi_connect";
    public static final String DEVICE_VERIFIED = "device_add_device_verified";
    public static final String DEVICE_ADDED = "device_add_device_added";
    public static final String BIND_SUCCESS = "device_add_bind_success";
    public static final String DEVICE_BIND_SUCCESS = "device_add_iot_bind_success";
    public static final String ADD_FINISHED = "device_add_finished";
    public static final String EVENT_NEXT_CLICK = "device_add_next_click";
    public static final String RETRY_AWS_ACTION = "device_add_retry_aws";
    public static final String RETRY_DEFAULT_ACTION = "device_add_retry_default";
    public static final String TIMEOUT_NOTIFY_ACTION = "device_add_timeout_notify";
    /**
     * Posted by DeviceAddHelper.setTitleMode after it stores the new mode, so a receiver that
     * calls getTitleMode sees the new value.
     */
    public static final String TITLE_MODE_ACTION = "device_add_title_mode";

    public DeviceAddEvent(String code) {
        super(code);
    }
}
