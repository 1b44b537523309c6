package com.mm.android.mobilecommon.eventbus.event.base;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/** A named app event with its data ("msgType", "did" ...) in a bundle. */
public class RenameSuccessEvent extends BaseEvent {
    private Bundle bundle;

    public RenameSuccessEvent(String code) {
        super(code);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
