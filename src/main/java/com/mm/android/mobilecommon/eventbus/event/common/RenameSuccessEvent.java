package com.mm.android.mobilecommon.eventbus.event.common;

import android.os.Bundle;

/**
 * Something was renamed or re-set (the code says what), with a value attached (a name, a
 * password, a URL) or a bundle saying which; it is a NotificationEvent, so readers of those get it
 * too.
 */
public class RenameSuccessEvent extends NotificationEvent {
    private Bundle bundle;

    public RenameSuccessEvent(String code) {
        this(code, new Bundle());
    }

    public RenameSuccessEvent(String code, Object data) {
        super(code, data instanceof Bundle ? (Bundle) data : null, data);
        bundle = data instanceof Bundle ? (Bundle) data : new Bundle();
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Object getData() {
        return getPayload();
    }
}
