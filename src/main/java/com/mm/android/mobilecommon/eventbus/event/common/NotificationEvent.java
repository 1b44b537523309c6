package com.mm.android.mobilecommon.eventbus.event.common;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * A page's news for the others (its code, e.g. "MODIFY_DEVICE_INFO"), with what changed in its
 * bundle.
 */
public class NotificationEvent extends BaseEvent {
    private final Bundle bundle;

    public NotificationEvent(String code) {
        this(code, null);
    }

    public NotificationEvent(String code, Bundle bundle) {
        super(code);
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
