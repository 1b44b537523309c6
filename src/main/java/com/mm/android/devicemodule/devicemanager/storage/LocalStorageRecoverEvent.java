/*
 * An event-bus message about a local storage recovery, carrying one of the name constants below
 * and an optional Bundle of extra data.
 */
package com.mm.android.devicemodule.devicemanager.storage;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class LocalStorageRecoverEvent extends BaseEvent {

    /**
     * These names are meant to be passed to the constructor as the event name.
     */
    public static String RECOVER_SUCCESS  ="local_storage_recover_success";
    public static String RECOVER_FAILED="local_storage_recover_faile";
    public static String RECOVER_ABNORMAL="local_storage_recover_abnormal";
    public static String RECOVER_EMPTY="local_storage_recover_empty";
    public static String LOCAL_STORAGE_NORMAL = "local_storage_normal";
    
    /**
     * Null until setBundle is called; it is package-private, so classes in this package can also
     * set it directly.
     */
    Bundle bundle;

    public LocalStorageRecoverEvent(String name) {
        super(name);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
