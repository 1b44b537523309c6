package com.mm.android.mobilecommon.eventbus.event.common;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/** Something of a device was renamed or re-set (the code says what); the bundle says which. */
public class RenameSuccessEvent extends BaseEvent {
    private Bundle bundle = new Bundle();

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
