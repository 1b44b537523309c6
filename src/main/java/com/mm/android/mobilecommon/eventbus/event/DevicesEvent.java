package com.mm.android.mobilecommon.eventbus.event;

/**
 * The device tab is to open its sort page (posted by the device list's title).
 */
public class DevicesEvent extends BaseEvent {
    public DevicesEvent(String code) {
        super(code);
    }
}
