package com.mm.android.mobilecommon.entity.civil.ag;

import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.io.Serializable;
import java.util.Date;

/**
 * One opening of an accessory lock: whose key opened it, the key's kind, and when.
 */
public class ApUnlockRecordInfo implements Serializable {
    private final String name;
    private final DHDevice.KeyType type;
    private final Date unlockTime;

    public ApUnlockRecordInfo(String name, DHDevice.KeyType type, Date unlockTime) {
        this.name = name;
        this.type = type;
        this.unlockTime = unlockTime;
    }

    public String getName() {
        return name;
    }

    public DHDevice.KeyType getType() {
        return type;
    }

    public Date getUnlockTime() {
        return unlockTime;
    }
}
