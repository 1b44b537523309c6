/*
 * Wraps one SmartLockSnapKeyInfo, fixed when it is built, as a Serializable item. Serializing it
 * needs the wrapped info to be Serializable too.
 */
package com.mm.android.devicemodule.devicemanager.entity;

import com.mm.android.mobilecommon.entity.SmartLockSnapKeyInfo;

import java.io.Serializable;

/**
 * The snap key that the detail page shows.
 */
public class SnapKeyItem implements Serializable {
    private final SmartLockSnapKeyInfo info;

    public SnapKeyItem(SmartLockSnapKeyInfo info) {
        this.info = info;
    }

    public SmartLockSnapKeyInfo getInfo() {
        return info;
    }
}
