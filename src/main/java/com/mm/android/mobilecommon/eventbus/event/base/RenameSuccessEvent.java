package com.mm.android.mobilecommon.eventbus.event.base;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/** A named app event with its data ("msgType", "did" ...) in a bundle. */
public class RenameSuccessEvent extends BaseEvent {
    private Bundle bundle;
    private Object data;

    public RenameSuccessEvent(String code) {
        super(code);
    }

    /** An event with its data (a Bundle is also the event's bundle). */
    public RenameSuccessEvent(String code, Object data) {
        super(code);
        this.data = data;
        if (data instanceof Bundle) {
            bundle = (Bundle) data;
        }
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Object getData() {
        return data;
    }
}
