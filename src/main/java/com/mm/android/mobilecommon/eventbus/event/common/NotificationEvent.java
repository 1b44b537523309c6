package com.mm.android.mobilecommon.eventbus.event.common;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * A page's news for the others (its code, e.g. "MODIFY_DEVICE_INFO"), with what changed in its
 * bundle.
 */
public class NotificationEvent extends BaseEvent {
    private final Bundle bundle;
    private final Object payload;

    public NotificationEvent(String code) {
        this(code, null);
    }

    public NotificationEvent(String code, Bundle bundle) {
        this(code, bundle, null);
    }

    protected NotificationEvent(String code, Bundle bundle, Object payload) {
        super(code);
        this.bundle = bundle;
        this.payload = payload;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** The value posted with the event (a message's text, a name, ...), or null. */
    public Object getPayload() {
        return payload;
    }
}
