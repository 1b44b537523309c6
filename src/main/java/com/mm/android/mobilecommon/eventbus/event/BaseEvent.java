package com.mm.android.mobilecommon.eventbus.event;

/**
 * An EventBus event named by its code.
 */
public class BaseEvent {
    private final String code;

    public BaseEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
