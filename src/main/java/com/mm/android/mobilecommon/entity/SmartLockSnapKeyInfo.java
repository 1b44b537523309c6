package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * A snap (temporary) key of a door lock: its id, name and number, when it was made and last used
 * (UTC, yyyyMMdd'T'HHmmss'Z'), and whether it is still unused, was used, or failed.
 */
public class SmartLockSnapKeyInfo implements Serializable {
    public enum SnapKeyStatus {notUsed, bUsed, failed}

    private final String keyId;
    private final String name;
    private final String snapKey;
    private final String createUtcTime;
    private final String utcTime;
    private SnapKeyStatus status;

    public SmartLockSnapKeyInfo(String keyId, String name, String snapKey, String createUtcTime, String utcTime, SnapKeyStatus status) {
        this.keyId = keyId;
        this.name = name;
        this.snapKey = snapKey;
        this.createUtcTime = createUtcTime;
        this.utcTime = utcTime;
        this.status = status;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getName() {
        return name;
    }

    public String getSnapKey() {
        return snapKey;
    }

    public String getCreateUtcTime() {
        return createUtcTime;
    }

    public String getUtcTime() {
        return utcTime;
    }

    public SnapKeyStatus getStatus() {
        return status;
    }

    public void setStatus(SnapKeyStatus status) {
        this.status = status;
    }
}
