package com.mm.android.mobilecommon.eventbus.event.common;

import android.os.Bundle;

/**
 * A page's news for the others with a value attached (a name, a password, a URL or a bundle); a
 * bundle value is also the event's bundle, so readers of NotificationEvent get it too.
 */
public class RenameSuccessEvent extends NotificationEvent {
    public RenameSuccessEvent(String code, Object data) {
        super(code, data instanceof Bundle ? (Bundle) data : null, data);
    }

    public Object getData() {
        return getPayload();
    }
}
